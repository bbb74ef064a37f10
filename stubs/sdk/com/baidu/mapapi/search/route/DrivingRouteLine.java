/* Stand-in for the Baidu Map SDK's DrivingRouteLine: a driving route. */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.RouteLine;

public class DrivingRouteLine extends RouteLine<DrivingStep> {
}
