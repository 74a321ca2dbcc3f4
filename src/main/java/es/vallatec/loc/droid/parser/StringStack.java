/*
 * Fixed-size last-in-first-out stack of strings held in sneakySquirrel, with stackTop counting the
 * stored items.
 */
package es.vallatec.loc.droid.parser;

public class StringStack {
 int stackTop = 0;
 String[] sneakySquirrel = null;
 
 public StringStack() {
  sneakySquirrel = new String[50];
 }
 
 public StringStack(int capacity) {
  sneakySquirrel = new String[capacity];
 }
 
 public int push(String newText) {
  int i = 0;
  
  // Stores at most capacity minus one items, so the default of 50 holds 49. Returns 0 when pushed
  // and 1 when full.
  if (stackTop < sneakySquirrel.length - 1) {
   sneakySquirrel[stackTop++] = newText;
   i = 0;
  } else {
   i = 1;
  }
  
  return i;
 }
 
 public String pop() {
  // Returns null when the stack is empty.
  return (stackTop == 0)? null:sneakySquirrel[--stackTop];
 }
 
}
