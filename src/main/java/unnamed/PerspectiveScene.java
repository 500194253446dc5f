/*
 * Abstract render item that expects its camera as the first child of root. The constructor gives
 * it a 60-degree perspective at the screen's aspect ratio, and setPerspective2 can replace that.
 */
package unnamed;

import javax.microedition.m3g.Camera;

public abstract class PerspectiveScene extends RenderItem {
	public byte renderMode;
	
    public PerspectiveScene()
    {
        Camera cam;
        (cam = new Camera()).setPerspective(60.0f, (float)getWidth() / (float)getHeight(), 1.0f, 1000.0f);
        setCamera(cam);
    }

    public final void setPerspective2(float fov, float aspectRatio, float near, float far) {
    	getCamera().setPerspective(fov, aspectRatio, near, far);
    }

    public final Camera getCamera() {
        return (Camera)(root.getChild(0));
    }
}
