/*
 * Builds a KML document as one string from a DatoRuta route. The header holds the title, the
 * styles and a placemark at the first coordinate, the middle part is a line string through every
 * coordinate, and the footer closes the tags. parser runs these steps in a fixed order: the header
 * assigns kml and the later steps append to it.
 */
package es.vallatec.loc.droid.parser;

import es.vallatec.loc.droid.bean.Cordenada;
import es.vallatec.loc.droid.bean.DatoRuta;

import java.util.Iterator;

public class ParserDataToKML {

	public String kml;

	/**
	 * Because the header replaces kml, calling this again discards the previous result instead of
	 * extending it.
	 */
	public void parser(DatoRuta datoRuta){
		setCabecera(datoRuta);
		setCordinates(datoRuta);
		setFooter(datoRuta);
	}
	
	private void setCabecera(DatoRuta datoRuta) {

		// The coordinate list must hold at least one element, since get(0) is read here. A null
		// title passes through escapar as null and is concatenated as the text "null".
		String gpx="<?xml version=\"1.0\" encoding=\"UTF-8\"?>" +
				"<kml xmlns=\"http://earth.google.com/kml/2.0\">" +
				"<Document>" +
				"<name>"+ escapar(datoRuta.getTitulo()) + "</name>" +
				"<Style id=\"lineStyle\">" +
				"<LineStyle>" +
				"<color>F03399FF</color>" +
				"<width>4</width>" +
				"</LineStyle>" +
				"</Style>" +
				"<Style id=\"waypointStyle\">" +
				"<IconStyle>" +
				"</IconStyle>" +
				"<BalloonStyle>" +
				"<text>$[description]</text>" +
				"</BalloonStyle>" +
				"</Style>" +
				"<Folder>" +
				"<name>" + escapar(datoRuta.getTitulo()) + "</name>" +
				"<open>true</open>" +
				"<Folder>" +
				"<open>false</open>" +
				"<name>" + escapar(datoRuta.getTitulo()) + "</name>" +
				"<Placemark>" +
				"<name>"+ escapar(datoRuta.getTitulo())+"</name>" +
				"<Snippet maxLines=\"0\"/>" +
				"<styleUrl>#m1536991</styleUrl>" +
				"<description>" + "</description>" +
				"trackinglocdroid" +
				"<Point>" +
				"<coordinates>"+getStrCordenada(datoRuta.getListaCodenadas().get(0)).trim()+"</coordinates>" +
				"</Point>" +
				"</Placemark>" +
				"<Placemark>" +
				"<name>Path</name>" +
				"<styleUrl>#lineStyle</styleUrl>" +
				"<MultiGeometry>" +
				"<LineString>";
		
		this.kml=gpx;
	}

	private void setCordinates(DatoRuta datoRuta){
		// trim drops the space that getListaCordenada puts before the first coordinate.
		String cordinates="<coordinates>"+this.getListaCordenada(datoRuta).trim()+"</coordinates>";
		this.kml+=cordinates;
	}

	private void setFooter(DatoRuta datoRuta){

		// This defines the StyleMap m1536991 that the header's first placemark refers to through
		// styleUrl.
		String footer="</LineString>" +
					"</MultiGeometry>" +
					"</Placemark>" +
					"</Folder>" +
					"</Folder>" +
					"<Style id=\"n1536991\"><BalloonStyle><text>"+escapar(datoRuta.getTitulo())+"</text></BalloonStyle><LabelStyle><scale>0</scale></LabelStyle></Style><Style id=\"h1536991\"><IconStyle></IconStyle><BalloonStyle><text>$[description]</text></BalloonStyle></Style><StyleMap id=\"m1536991\"><Pair><key>normal</key><styleUrl>#n1536991</styleUrl></Pair><Pair><key>highlight</key><styleUrl>#h1536991</styleUrl></Pair></StyleMap></Document></kml>";

		this.kml+=footer;
	}

	// Escapa los caracteres especiales de XML del texto
	private String escapar(String texto){
		if (texto==null) return null;
		// The ampersand is replaced first so the ampersands in the entities added afterwards are
		// not escaped a second time. For example, "A&B" becomes "A&amp;B".
		return texto.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private String getListaCordenada(DatoRuta datoRuta){
		Iterator<Cordenada> iteCor=datoRuta.getListaCodenadas().iterator();
		String listaCordenada="";
		while(iteCor.hasNext()){
			String cord=getStrCordenada(iteCor.next());
			// Each entry is preceded by a space, so two points give " lon1,lat1,0.0
			// lon2,lat2,0.0".
			listaCordenada=listaCordenada+" "+cord;
		}
		return listaCordenada;
	}

	private String getStrCordenada(Cordenada cordenada){
		// KML expects longitude first, then latitude and altitude, and the altitude is always
		// written as 0.0.
		return cordenada.getLon() +","+cordenada.getLat()+","+"0.0";
	}

	public String getKml() {
		return kml;
	}

	public void setKml(String kml) {
		this.kml = kml;
	}
}
