package hu.draleren;

import static org.junit.Assert.*;

import hu.elbenix.AppTest;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * Checks that getJSONFromUrl turns a refused connection into an empty JSONObject rather than
 * throwing or returning null. The params are built but the request never connects, so the
 * catch-all yields length 0.
 */
public class JSONParserTest extends AppTest {

	@Test
	public void failedRequestGivesEmptyObject() {
		JSONParser parser = new JSONParser(RuntimeEnvironment.getApplication());
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("do", "userLogin"));
		// Nothing listens on port 1.
		assertEquals(0, parser.getJSONFromUrl("http://127.0.0.1:1/", params).length());
	}
}
