package unnamed;

public final class GameScene extends Scene {
	/**
	 * Stores the given type; the camera comes from the Scene constructor.
	 */
	public GameScene(byte sceneType) {
		this.properties.setValue(-1.0f);
		this.sceneType = sceneType;
	}
}
