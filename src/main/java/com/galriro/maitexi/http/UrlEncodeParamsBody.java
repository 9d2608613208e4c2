package com.galriro.maitexi.http;

import org.xutils.common.util.KeyValue;
import org.xutils.http.body.UrlEncodedBody;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A form body (application/x-www-form-urlencoded) of a map's pairs in the map's order, encoded in
 * the given charset; pairs with a null value are left out. xUtils' UrlEncodedBody does the
 * encoding.
 */
public class UrlEncodeParamsBody extends UrlEncodedBody {

	public UrlEncodeParamsBody(Map<String, String> params, String charset) throws IOException {
		super(toKeyValues(params), charset);
	}

	private static List<KeyValue> toKeyValues(Map<String, String> params) {
		List<KeyValue> list = new ArrayList<KeyValue>();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			list.add(new KeyValue(entry.getKey(), entry.getValue()));
		}
		return list;
	}
}
