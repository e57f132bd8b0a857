/*
 * Holds one image's media id and its orientation in degrees, both defaulting to zero.
 */
package es.zalviren.widget.gallery;

public class ImgDatos  {

	public int imageId = 0;
    public int orientacion = 0;
	
}
