package unnamed;

public final class GameScene extends Scene {
	/**
	 * Stores the given type; the camera comes from the Scene constructor.
	 */
	public GameScene(byte sceneType) {
		this.direction.scale(-1.0f);
		this.sceneType = sceneType;
	}

	/**
	 * Showroom camera: looks down by deg degrees (it looks along -direction).
	 */
	public final void setTilt(float deg) {
		this.direction = new Vector3(0.0f, MathUtil.sin(deg), MathUtil.cos(deg));
		this.updateTransform();
	}

	/**
	 * Showroom camera: horizontal distance from the origin along z.
	 */
	public final void setDistance(float distance) {
		this.position = new Vector3(this.position.x, this.position.y, distance);
		this.updateTransform();
	}
}
