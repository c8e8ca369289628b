/*
 * A Path that also records the end point of each moveTo and quadTo call and keeps a running
 * bounding box of those points in minX, minY, maxX and maxY. reset clears the box along with the
 * path. It also carries a brush size and two mode numbers that only its callers interpret.
 */
package com.telrania.photoPop.cutdemo.manual;

import android.graphics.Path;
import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;

public class TouchPath extends Path {


    /**
     * -1 marks a minimum as unset until the first point; the maxima start at 0, so they stay 0
     * when every coordinate is negative.
     */
    float minX = -1;
    float minY = -1;
    float maxX = 0;
    float maxY = 0;
    private float size = 30f;
    private int mode = 1;
    private int subMode = 1;

    private List<PointF> points = new ArrayList<>();

    public TouchPath() {

    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getSize() {

        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public int getSubMode() {
        return subMode;
    }

    public void setSubMode(int mode) {
        subMode = mode;
    }

    @Override
    public void reset() {
        super.reset();
        points.clear();
        minX = -1;
        minY = -1;
        maxX = 0;
        maxY = 0;

    }

    @Override
    public void moveTo(float x, float y) {
        super.moveTo(x, y);
        points.add(new PointF(x, y));
        if (minX == -1) {
            minX = x;
        }
        if (minY == -1) {
            minY = y;
        }
        // Each coordinate either lowers the minimum or raises the maximum, and the first point
        // sets both: moveTo(10, 20) then quadTo with end (5, 30) gives x 5..10 and y 20..30.
        if (x < minX) {
            minX = x;
        } else if (x > maxX) {
            maxX = x;
        }
        if (y < minY) {
            minY = y;
        } else if (y > maxY) {
            maxY = y;
        }

    }

    @Override
    public void quadTo(float x1, float y1, float x2, float y2) {
        super.quadTo(x1, y1, x2, y2);
        // Only the end point enters the list and the box; the control point x1, y1 does not, so
        // the curve can bulge past the box.
        points.add(new PointF(x2, y2));
        if (minX == -1) {
            minX = x2;
        }
        if (minY == -1) {
            minY = y2;
        }
        if (x2 < minX) {
            minX = x2;
        } else if (x2 > maxX) {
            maxX = x2;
        }
        if (y2 < minY) {
            minY = y2;
        } else if (y2 > maxY) {
            maxY = y2;
        }
    }

    /**
     * Widens the box without adding to the path or the point list. A negative value never lowers a
     * minimum, and a minimum still at -1 cannot be lowered at all, so before moveTo this only
     * raises the maxima.
     */
    public void addPoints(float x, float y) {
        if (x < minX && x >= 0) {
            minX = x;
        } else if (x > maxX) {
            maxX = x;
        }
        if (y < minY && y >= 0) {
            minY = y;
        } else if (y > maxY) {
            maxY = y;
        }
    }
}
