/*
 * Walks from the contact screen to the business hall map. The map shows three halls from the
 * portal as markers, and tapping one opens a popup with its name and address. Clicking that popup
 * before a location is known only shows a toast. Once LocationClient reports a position, the map
 * enables and centres on the user's location, and a popup click draws a route that adds a start
 * marker and an end marker.
 */
package com.solromex.tjnm;

import android.content.Intent;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.solromex.tjnm.manager.BusinessHallNavActivity;
import com.solromex.tjnm.manager.ContactUsActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class ServiceMapTest extends AppTestBase {

	@Test
	public void contactUsLeadsToTheBusinessHallMap() {
		ContactUsActivity contact = start(ContactUsActivity.class);
		click(contact, R.id.layout_customer_service);
		assertEquals("即将上线，敬请期待！", toast());
		click(contact, R.id.layout_business_hall_nav);
		Intent intent = started(contact);
		assertEquals(BusinessHallNavActivity.class.getName(), intent.getComponent().getClassName());

		// Built through a controller so the finally block can pause, stop and destroy the activity
		// even when an assertion fails.
		ActivityController<BusinessHallNavActivity> controller = Robolectric.buildActivity(BusinessHallNavActivity.class, intent).setup();
		try {
			waitForNetwork();
			BaiduMap map = ((MapView) controller.get().findViewById(R.id.bmapview)).getMap();
			assertEquals(3, map.getMarkers().size());
			Marker east = map.getMarkers().get(0);
			assertEquals(39.1223, east.getPosition().latitude, 1e-9);
			assertEquals(117.2011, east.getPosition().longitude, 1e-9);

			assertTrue(map.tapMarker(east));
			TextView popup = (TextView) map.getInfoWindow().getBitmapDescriptor().getView();
			assertEquals("东区营业厅\n东区幸福路100号", popup.getText().toString());
			map.getInfoWindow().getListener().onInfoWindowClick();
			assertEquals("正在定位，请稍后再试", toast());
			// The early popup click adds no markers.
			assertEquals(3, map.getMarkers().size());

			BDLocation location = new BDLocation();
			location.setLatitude(39.1);
			location.setLongitude(117.2);
			LocationClient.setLocation(location);
			assertTrue(map.isMyLocationEnabled());
			assertEquals(39.1, map.getLocationData().latitude, 1e-9);
			assertEquals(117.2, map.getMapCenter().longitude, 1e-9);

			assertTrue(map.tapMarker(east));
			map.getInfoWindow().getListener().onInfoWindowClick();
			List<Marker> markers = map.getMarkers();
			// Three hall markers plus the route's start at the user's position (index 3) and its
			// end at the tapped hall (index 4) make five.
			assertEquals(5, markers.size());
			assertEquals(39.1, markers.get(3).getPosition().latitude, 1e-9);
			assertEquals(39.1223, markers.get(4).getPosition().latitude, 1e-9);

			// After a route the start marker taps harmlessly and another hall still opens its popup and route.
			assertFalse(map.tapMarker(markers.get(3)));
			assertTrue(map.tapMarker(markers.get(1)));
			map.getInfoWindow().getListener().onInfoWindowClick();
			// The second route adds another start and end marker to the five already there, giving
			// seven.
			assertEquals(7, map.getMarkers().size());
		} finally {
			controller.pause().stop().destroy();
		}
	}
}
