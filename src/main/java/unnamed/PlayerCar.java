package unnamed;

public final class PlayerCar extends Actor {
    /* @type {CarModel} */
    private CarModel track;

    private float offset;
    private float height;

    private Vector3 previousPosition;

    public PlayerCar(CarModel track) {
        this.track = track;
        this.setState((byte) 0);
        this.position = this.track.getTrack().lookup(-1);
        this.node = this.track.getNodeModel().createNode(this.position.scale(this.offset));
        this.node.y += this.height;
        this.updateHeight();
    }

    public final void update(int delta) {
        switch (this.state) {
            case 0: {
                previousPosition = this.position;

                float v0;

                if ((v0 = 11f + 0.05f * this.track.getSpeedBoost()) > this.offset) {
                    v0 = this.offset;
                }

                this.position = this.track.getTrack().lookup(-1);

                if (previousPosition.sameAs(this.position)) {
                    this.node = this.track.getNodeModel().createNode(this.position.scale(v0));
                } else {
                    /* 插值并重新规范化 */
                    Vector3 v1 = previousPosition.lerp(this.position);
                    v1.normalize();

                    this.node = this.track.getNodeModel().createNode(v1.scale(v0));
                    this.position = v1;
                }

                /* 尝试加速提升 */
                if (RaceGame.getInstance().effectData.isActive((byte) 3)) {
                    if (this.offset < 16) {
                        this.offset += 0.2f;
                    }

                    this.node.x = this.node.x + ((random(7) - 3) / 10.0f);
                    this.node.y = this.node.y + ((random(5) - 2) / 10.0f);
                } else {
                    if (this.offset > 13) {
                        this.offset -= 0.1f;
                    }
                }

                this.node.y += this.height;

                resetNode();

                checkPosition();

                break;
            }
            case 1: {
                this.position = this.track.getTrack().lookup(-1);

                this.node = this.track.getNodeModel().createNode(this.position.scale(this.offset));

                /* 尝试加速提升 */
                if (RaceGame.getInstance().effectData.isActive((byte) 3)) {
                    this.node.x = this.node.x + ((random(9) - 4) / 10.0f);
                    this.node.y = this.node.y + ((random(7) - 3) / 10.0f);
                }

                this.node.y += this.height;

                resetNode();

                checkPosition();

                break;
            }
            case 2: {
                this.position = this.track.getTrack().lookup(-1);

                this.node = this.track.getNodeModel().createNode(this.position.scale(this.offset));

                /* 尝试加速提升 */
                if (RaceGame.getInstance().effectData.isActive((byte) 3)) {

                    this.node.x = this.node.x + ((random(9) - 4) / 10.0f);
                    this.node.y = this.node.y + ((random(7) - 3) / 10.0f);
                }

                this.node.y += this.height;

                resetNode();

                checkPosition();

                break;
            }
            case 3: {
                previousPosition = this.position;

                this.position = this.track.getTrack().lookup(-1);

                if (previousPosition.sameAs(this.position)) {
                    this.node = this.track.getNodeModel().createNode(this.position.scale(this.offset));
                } else {
                    /* 插值并重新规范化 */
                    Vector3 v1 = previousPosition.lerp(this.position);
                    v1.normalize();

                    this.node = this.track.getNodeModel().createNode(v1.scale(this.offset));
                    this.position = v1;
                }

                this.offset += 1;

                this.node.y += this.height;

                resetNode();

                checkPosition();

                break;
            }
        }
    }

    public final void setState(byte state) {
        if (state == 0 || state == 3) {
            this.offset = 13;
            this.height = 5;

            ((RaceScreen2) RaceGame.getInstance().scene).playerCar.hudPanel.setVisible(true);

            AssetManager.getInstance().setWidgetVisible("match", true);
            AssetManager.getInstance().setWidgetVisible("drive", false);
        } else {
            if (state == 1) {
                this.offset = -5;
                this.height = 3;

                this.position = this.track.getTrack().lookup(-1);

                this.node = this.track.getNodeModel().createNode(this.position.scale(this.offset));
                this.node.y += this.height;

                resetNode();

                checkPosition();

                ((RaceScreen2) RaceGame.getInstance().scene).playerCar.hudPanel.setVisible(true);

                AssetManager.getInstance().setWidgetVisible("match", true);
                AssetManager.getInstance().setWidgetVisible("drive", false);
            } else {
                if (state == 2) {
                    this.offset = -3;
                    this.height = 2;

                    this.position = this.track.getTrack().lookup(-1);

                    this.node = this.track.getNodeModel().createNode(this.position.scale(this.offset));
                    this.node.y += this.height;

                    resetNode();

                    checkPosition();

                    ((RaceScreen2) RaceGame.getInstance().scene).playerCar.hudPanel.setVisible(false);

                    AssetManager.getInstance().setWidgetVisible("match", false);
                    AssetManager.getInstance().setWidgetVisible("drive", true);
                }
            }
        }

        this.state = state;
    }
}
