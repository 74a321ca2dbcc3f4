package es.vallatec.loc.droid.bean;

/**
 * Peticion HTTP cacheada en la base de datos. time es la caducidad absoluta en ms (0 = no valida).
 */
public class CacheRequest {

	private String request;
	private String httpType;
	private String params;
	private String json;
	private long time;

	public void setRequest(String request) {
		this.request = request;
	}
	public void setHttpType(String httpType) {
		this.httpType = httpType;
	}
	public void setParams(String params) {
		this.params = params;
	}
	public String getJson() {
		return json;
	}
	public void setJson(String json) {
		this.json = json;
	}
	public long getTime() {
		return time;
	}
	public void setTime(long time) {
		this.time = time;
	}
}
