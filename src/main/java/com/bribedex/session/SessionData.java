package com.bribedex.session;

import java.util.Locale;

import org.apache.http.cookie.Cookie;

/**
 * Estado global de la sesion del usuario. COOKIESession e IDUSER a null (o IDUSER a -1)
 * significan que no hay sesion iniciada.
 */
public class SessionData {

	public static Cookie COOKIESession;

	public static Integer IDUSER;

	public static String jSessionId;

	public static String locale = Locale.getDefault().toString();

}
