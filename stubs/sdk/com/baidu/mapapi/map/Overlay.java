/* Stand-in for the Baidu Map SDK's Overlay: the base of what is drawn on the map. */
package com.baidu.mapapi.map;

public abstract class Overlay {
}
