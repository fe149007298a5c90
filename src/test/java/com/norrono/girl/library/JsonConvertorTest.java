/*
 * Calls each static JsonConvertor method with small literals, first on well-formed input, then on
 * bad or mismatched input. This pins the shapes they return: Gson-bound objects, a top-level map
 * whose nested values stay org.json types, and maps and lists converted at every level. It also
 * pins null, empty or partial results on failure.
 */
package com.norrono.girl.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonSyntaxException;
import com.norrono.girl.dao.PageInfo;
import com.norrono.library.util.JsonConvertor;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** JsonConvertor's conversions as its comments state them. */
@RunWith(RobolectricTestRunner.class)
public class JsonConvertorTest {

	@Test
	public void conversionsAsTheCommentsState() {
		assertEquals(2, JsonConvertor.getObject("{\"page\":2,\"media\":\"m/\"}", PageInfo.class).getPage());
		assertEquals("m/", JsonConvertor.jsonToList("[{\"media\":\"m/\"}]", PageInfo.class).get(0).getMedia());

		// getMap: the top level only
		Map<String, Object> map = JsonConvertor.getMap("{\"a\":1,\"o\":{\"x\":2},\"l\":[3],\"n\":null}");
		// Numbers come back as Integer, so the literal 1 compares equal; the JSON null stays the
		// JSONObject.NULL sentinel rather than Java null.
		assertEquals(1, map.get("a"));
		assertTrue(map.get("o") instanceof JSONObject && map.get("l") instanceof JSONArray);
		assertSame(JSONObject.NULL, map.get("n"));

		// Under key d, the next two levels are turned into plain maps.
		assertEquals(Collections.singletonMap("a", Collections.singletonMap("x", 1)),
				JsonConvertor.getMapInMapInMap("{\"d\":{\"a\":{\"x\":1}}}", "d"));
		assertEquals(Collections.singletonList(Collections.singletonMap("x", 1)),
				JsonConvertor.getList("{\"list\":[{\"x\":1}]}", "list"));
		assertEquals(Collections.singletonList(Collections.singletonMap("x", 1)),
				JsonConvertor.jsonArray2List("[{\"x\":1}]"));
		assertEquals(Collections.singletonMap("a", Collections.singletonList(Collections.singletonMap("x", 1))),
				JsonConvertor.searchJsonConvertor("{\"a\":[{\"x\":1}]}"));
		assertEquals(Collections.singletonMap("a", Collections.singletonList(Collections.singletonMap("x", 1))),
				JsonConvertor.searchJsonConvertor("{\"k\":{\"a\":[{\"x\":1}]}}", "k"));
		// only the last object of each array stays; an empty array leaves its key out
		assertEquals(Collections.singletonMap("g", Collections.singletonMap("id", 2)),
				JsonConvertor.getMapInMapMap("{\"k\":{\"g\":[{\"id\":1},{\"id\":2}],\"e\":[]}}", "k"));

		String face = "{\"data\":{\"userInfo\":{\"face\":[\"f1.jpg\",\"f2.jpg\"]}%s}}";
		assertEquals("http://192.168.0.193/f1.jpg", JsonConvertor.getHeadImage(String.format(face, "")));
		assertEquals("http://img.example/f1.jpg",
				JsonConvertor.getHeadImage(String.format(face, ",\"imageUrl\":\"img.example\"")));
	}

	@Test
	public void badInputGivesWhatTheCommentsState() {
		// An array where an object is expected gives null, while jsonToList lets Gson's
		// JsonSyntaxException escape on a broken document.
		assertNull(JsonConvertor.getObject("[1]", PageInfo.class));
		assertThrows(JsonSyntaxException.class, () -> JsonConvertor.jsonToList("{", PageInfo.class));
		assertNull(JsonConvertor.getMap("not json"));
		// A missing outer key gives null, and so does a value under it that is not an object.
		assertNull(JsonConvertor.getMapInMapInMap("{\"d\":{\"a\":{\"x\":1}}}", "other"));
		assertNull(JsonConvertor.getMapInMapInMap("{\"d\":{\"a\":[1]}}", "d"));
		// lists keep what was read before the failure; a missing key or non-array gives an empty list
		List<Map<String, Object>> part = Collections.singletonList(Collections.singletonMap("x", 1));
		// Element 2 is not an object, so reading stops there and the result keeps {x=1}.
		assertEquals(part, JsonConvertor.getList("{\"list\":[{\"x\":1},2]}", "list"));
		assertEquals(Collections.emptyList(), JsonConvertor.getList("{\"list\":3}", "list"));
		assertEquals(Collections.emptyList(), JsonConvertor.getList("{}", "list"));
		assertEquals(part, JsonConvertor.jsonArray2List("[{\"x\":1},2]"));
		// A value that is not an array maps its key to an empty list; a missing outer key gives an
		// empty map rather than null.
		assertEquals(Collections.singletonMap("a", Collections.emptyList()), JsonConvertor.searchJsonConvertor("{\"a\":5}"));
		assertEquals(Collections.emptyMap(), JsonConvertor.searchJsonConvertor("{\"k\":{}}", "other"));
	}
}
