// Plain stand-in for the M3G (JSR-184) renderer: base of the triangle index lists.
package javax.microedition.m3g;

public abstract class IndexBuffer extends Object3D {
}
