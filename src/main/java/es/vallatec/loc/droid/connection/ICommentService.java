package es.vallatec.loc.droid.connection;

import es.vallatec.loc.droid.bean.Post;

import java.util.Collection;

/** 
 *  Interface ICommentService.
 */
public interface ICommentService {

	/**
     * Envia un comentario
     *       
     * @param  idEvent 	identificador del evento.
     * @param  idUser 	identificador der usuario
     * @param  message  comentario
     * 
     * @return el identificador de la entrada de la peticion.
     */ 
	public int sendCommentoToPost(String idEvent, String idUser, String message);
	
	
	/**
     * Envia una respuesta a un comentario
     *       
     * @param  idEvent 	identificador del evento.
     * @param  idUser 	identificador der usuario
     * @param  message  comentario
     * @param  idPadre  Identificador del padre
     * 
     * @return el identificador de la entrada de la peticion.
     */ 
	public int sendResponseCommentoToPost(String idEvent, String idUser, String message, String idPadre);


	/**
     * Obtiene las respuestas a un comentario
     *       
     * @param  idEvent 	identificador del evento.
     * @param  idPadre	Identificador del padre
     * 
     * @return una colección de post, con su respuesta
     */ 
	public Collection<Post> getCommentsRespuesta(String idEvent,String idPadre);

}
