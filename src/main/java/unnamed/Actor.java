package unnamed;

import javax.microedition.m3g.Fog;

/**
 * A 3D model of the game (RaceGame.partModels, track cell bodies): a SceneNode that carries the
 * mesh name from mesh.cwa, its frame ids, the texture/part name table and the fog it is drawn
 * with. With the m3g stand-in nothing is loaded or drawn; the node keeps its placement.
 */
public class Actor extends SceneNode {
    /**
     * Shared animation clock of all models, restarted by resetAnimations.
     */
    public static int animationTime;

    public String name;
    public short[] frameIds;
    /**
     * Part name table: row i names the sub-mesh parts; a row whose first entry is null is hidden.
     */
    public String[][] labels;
    public int labelFlags;
    public Fog fog;

    public Actor() {
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setFrameIds(short[] frameIds) {
        this.frameIds = frameIds;
    }

    public final void setLabels(String[][] labels, int flags) {
        this.labels = labels;
        this.labelFlags = flags;
    }

    public final void setFog(Fog fog) {
        this.fog = fog;
    }

    public static final void resetAnimations() {
        animationTime = 0;
    }
}
