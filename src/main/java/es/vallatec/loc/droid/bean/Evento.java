/*
 * Carries the data of one event as plain mutable fields: identity and authorship, descriptions, a
 * meeting place, a meeting date, an optional track, subscription data and a list of distances. The
 * meeting place is held as address parts plus latitude and longitude strings. The meeting date is
 * held both as a Date and as separate date and time strings. Each getter returns its field as
 * stored, except the subscription accessor, which creates an empty object on first read. Because
 * the class is Serializable, writing an instance requires every non-null object it references to
 * be serializable as well.
 */
package es.vallatec.loc.droid.bean;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class Evento implements Serializable
{

	String originalPhoto;
	String id;
	String title;
	String name;
	String type;
	String picto;
	String near;
	String uom;
	String skill;
	String linkAutor;
	String author;
	String tipoEvento;
	/**
	 * Object fields such as this track start as null, and nothing here fills them in.
	 */
	Track ruta;
	String fechaCreacion;
	String descripcion;
	String descripcionDetallada;
	String direccionEncuentro;
	String localidadEncuentro;
	String paisEncuentro;
	String provinciaEncuentro;
	/**
	 * These date and time strings are kept apart from fechaEncuentro, and no setter updates the
	 * other form. Callers that fill both forms must keep them consistent themselves.
	 */
	String fechaEncuentroStr, horaEncuentro;
	Date fechaEncuentro;
	/**
	 * Starts false for every new instance, while the object fields start null.
	 */
	boolean paginator = false;
	String actividad;
	/**
	 * Boxed Integer, so an unknown distance can stay null. Unboxing it into an int while it is
	 * null throws NullPointerException.
	 */
	Integer distancia;
	String urlPortadaPhoto;
	DatosSubcription datosSubcription;
	/**
	 * The coordinates are kept as text, so any conversion to numbers happens outside this class.
	 */
	String lantitudEncuentro, longitudEncuentro;
	/**
	 * Null until set. The setter stores the caller's list reference, so later changes to that list
	 * show through getDistancias.
	 */
	List<EventDistance> distancias;

    public String getDescripcionDetallada() {
		return descripcionDetallada;
	}

	public void setDescripcionDetallada(String descripcionDetallada) {
		this.descripcionDetallada = descripcionDetallada;
	}

	public Integer getDistancia() {
		return distancia;
	}

	public void setDistancia(Integer distancia) {
		this.distancia = distancia;
	}

	public String getDescripcion()
    {
        return descripcion;
    }

    public void setDescripcion(String descripcion)
    {
        this.descripcion = descripcion;
    }

    public String getUrlPortadaPhoto()
    {
        return urlPortadaPhoto;
    }

    public void setUrlPortadaPhoto(String urlPortadaPhoto)
    {
        this.urlPortadaPhoto = urlPortadaPhoto;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public String getPicto()
    {
        return picto;
    }

    public void setPicto(String picto)
    {
        this.picto = picto;
    }

    public String getNear()
    {
        return near;
    }

    public void setNear(String near)
    {
        this.near = near;
    }

    public String getUom()
    {
        return uom;
    }

    public void setUom(String uom)
    {
        this.uom = uom;
    }

    public String getSkill()
    {
        return skill;
    }

    public void setSkill(String skill)
    {
        this.skill = skill;
    }

    public String getLinkAutor()
    {
        return linkAutor;
    }

    public void setLinkAutor(String linkAutor)
    {
        this.linkAutor = linkAutor;
    }

    public String getAuthor()
    {
        return author;
    }

    public void setAuthor(String author)
    {
        this.author = author;
    }

    public String getActividad()
    {
        return actividad;
    }

    public void setActividad(String actividad)
    {
        this.actividad = actividad;
    }

    /**
     * Returns the stored Date object itself, which is mutable. A caller that changes it changes
     * this event's date too.
     */
    public Date getFechaEncuentro()
    {
        return fechaEncuentro;
    }

    public void setFechaEncuentro(Date fechaEncuentro)
    {
        this.fechaEncuentro = fechaEncuentro;
    }

    public String getHoraEncuentro()
    {
        return horaEncuentro;
    }

    public void setHoraEncuentro(String horaEncuentro)
    {
        this.horaEncuentro = horaEncuentro;
    }

    public boolean isPaginator()
    {
        return paginator;
    }

    public void setPaginator(boolean paginator)
    {
        this.paginator = paginator;
    }

    public String getFechaEncuentroStr()
    {
        return fechaEncuentroStr;
    }

    public void setFechaEncuentroStr(String fechaEncuentroStr)
    {
        this.fechaEncuentroStr = fechaEncuentroStr;
    }

    public void setStatus(int httpResult)
    {

    }

    public String getFechaCreacion()
    {
        return fechaCreacion;
    }

    public void setFechaCreacion(String fechaCreacion)
    {
        this.fechaCreacion = fechaCreacion;
    }

    public String getDireccionEncuentro()
    {
        return direccionEncuentro;
    }

    public void setDireccionEncuentro(String direccionEncuentro)
    {
        this.direccionEncuentro = direccionEncuentro;
    }

    public String getLocalidadEncuentro()
    {
        return localidadEncuentro;
    }

    public void setLocalidadEncuentro(String localidadEncuentro)
    {
        this.localidadEncuentro = localidadEncuentro;
    }

    public String getProvinciaEncuentro()
    {
        return provinciaEncuentro;
    }

    public void setProvinciaEncuentro(String provinciaEncuentro)
    {
        this.provinciaEncuentro = provinciaEncuentro;
    }

    public String getPaisEncuentro()
    {
        return paisEncuentro;
    }

    public void setPaisEncuentro(String paisEncuentro)
    {
        this.paisEncuentro = paisEncuentro;
    }

    public String getTipoEvento()
    {
        return tipoEvento;
    }

    public void setTipoEvento(String tipoEvento)
    {
        this.tipoEvento = tipoEvento;
    }

    public Track getRuta()
    {
        return ruta;
    }

    public void setRuta(Track ruta)
    {
        this.ruta = ruta;
    }

    public String getLantitudEncuentro()
    {
        return lantitudEncuentro;
    }

    public void setLantitudEncuentro(String lantitudEncuentro)
    {
        this.lantitudEncuentro = lantitudEncuentro;
    }

    public String getLongitudEncuentro()
    {
        return longitudEncuentro;
    }

    public void setLongitudEncuentro(String longitudEncuentro)
    {
        this.longitudEncuentro = longitudEncuentro;
    }

    public DatosSubcription getDatosSubcription()
    {
        // Creates an empty DatosSubcription on first read, so callers can fill subscription fields
        // without a null check. After setDatosSubcription(null), the next read creates a fresh
        // empty object rather than returning null.
        if (this.datosSubcription==null) this.datosSubcription=new DatosSubcription();
        return datosSubcription;
    }

    public void setDatosSubcription(DatosSubcription datosSubcription)
    {
        this.datosSubcription = datosSubcription;
    }

	public String getOriginalPhoto() {
		return originalPhoto;
	}

	public void setOriginalPhoto(String originalPhoto) {
		this.originalPhoto = originalPhoto;
	}

	public List<EventDistance> getDistancias() {
		return distancias;
	}

	public void setDistancias(List<EventDistance> distancias) {
		this.distancias = distancias;
	}
    
    

}
