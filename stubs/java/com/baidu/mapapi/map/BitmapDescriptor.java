// Stand-in for the Baidu map SDK's BitmapDescriptor (no registry serves that SDK): holds a marker
// image; recycle() lets go of it.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public class BitmapDescriptor {
    public Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) { this.bitmap = bitmap; }

    public void recycle() { bitmap = null; }
}
