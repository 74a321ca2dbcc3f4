package es.vallatec.loc.droid.bean;

import java.io.Serializable;

/**
 * Comentario de una ruta o entrenamiento. Solo se usa como tipo de lista en Track y Trainer,
 * por eso es Serializable y no tiene campos.
 */
public class Comentario implements Serializable {

	private static final long serialVersionUID = 1L;

}
