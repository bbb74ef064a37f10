/* Stand-in for the Baidu Map SDK's DrivingStep: one step of a driving route. */
package com.baidu.mapapi.search.route;

public class DrivingStep {
}
