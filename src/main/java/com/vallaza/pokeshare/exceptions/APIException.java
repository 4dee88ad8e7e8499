package com.vallaza.pokeshare.exceptions;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Error reported by the API, or created locally.
 */
public class APIException extends Throwable {

	/**
	 * The endpoint error from the API, -1 denotes user generated error.
	 */
	private int endpointCode;
	
	/**
	 * The description of the error.
	 */
	private String description;
	
	/**
	 * Creates an exception based on the API's JSONArray response.
	 * @param json
	 */
	public APIException(JSONArray json) {
		// Only the first element of the array is read. If a key or the index is missing, the stack
		// trace is printed and any field not yet assigned keeps its default: 0 for the code, null
		// for the description.
		try {
			JSONObject obj = json.getJSONObject(0);
			endpointCode = obj.getInt("Endpoint Error");
			description = obj.getString("Description");
		}
		catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates an exception from scratch.
	 * @param description
	 */
	public APIException(String description) {
		this.endpointCode = -1;
		this.description = description;
	}

	/**
	 * @return The endpoint error from the API.
	 */
	public int getEndpointError() {
		return endpointCode;
	}
	
	/**
	 * @return The description of the error.
	 */
	public String getDescription() {
		return description;
	}
}
