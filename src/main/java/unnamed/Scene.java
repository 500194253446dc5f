/*
 * Base scene whose constructor adds a perspective camera as its first node; getCamera relies on it
 * staying child 0.
 */
package unnamed;

import javax.microedition.m3g.Camera;

public abstract class Scene extends SceneNode {
    public byte sceneType;
    
    public Scene() {
        Camera camera;
        (camera = new Camera()).setPerspective(60.0f, (float) getScreenWidth() / getScreenHeight(), 1.0f, 1000.0f);
        this.addNode(camera);
    }
    
    public final void setPerspective2(float fovy, float aspectRatio, float near, float far) {
        this.getCamera().setPerspective(fovy, aspectRatio, near, far);
    }
    
    public final Camera getCamera() {
        return (Camera)this.root.getChild(0);
    }
}
