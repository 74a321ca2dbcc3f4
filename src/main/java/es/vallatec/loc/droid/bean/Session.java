/*
 * Declares a class with no fields or methods, so its instances carry no state.
 */
package es.vallatec.loc.droid.bean;

public class Session
{

}
