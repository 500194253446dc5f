/*
 * Player car that turns each frame's input into steering, a drive state and a speed, then moves
 * its actor within the current track node. update sends speedMode 0 to drive, which reads keys and
 * touch regions, chooses steerMode and driveState, applies that state's speed rule and either
 * advances or glances along the node edge when tryMove refuses; any other speedMode runs
 * updateOnTrack, which steers from the kind of the upcoming node. A nitro gauge capped at 300
 * fills while cruising or drifting and drains during boost, where setBrakeLights opens a budget in
 * nitroDrain and drainNitro closes it. reset must run before driving, since it derives maxSpeed,
 * accel, decel, steer and maxSteer from the car and tool tables.
 */
package unnamed;

public final class Car2 extends Car
{
	/**
	 * 0 no turning, 1 adds to steering, 2 subtracts from it, 3 and 4 are full lock; setDriveMode
	 * snapshots drift data on entering 3 or 4.
	 */
	public byte steerMode;
	/**
	 * Gauge kept at most 300 by addNitro; boost needs at least 100.
	 */
	private float nitro;
	/**
	 * Nitro still allowed for the current boost, at most 100; drainNitro ends the boost once it
	 * goes below zero.
	 */
	private float nitroDrain;
	public int raceProgress;
	public byte speedMode;
	/**
	 * Last node of kind 6 or lower passed to setNode; the reset button puts the car back here.
	 */
	private TrackNode nextNode;
	public boolean reversing;
	public boolean boosting;
	public boolean moving;
	private float brakeRate;
	private short cooldown;
	/**
	 * 0 stopped, 1 cruise, 2 boost, 3 slow by decel, 4 slow by brakeRate, 5 fixed reverse, 6 and 7
	 * sideways drift.
	 */
	public byte driveState;
	public byte contactTimer;
	/**
	 * Set only through setBrakeLights and true for the length of a boost; drift states drain nitro
	 * instead of adding it while it holds.
	 */
	public boolean braking;
	/**
	 * Speed captured on entering full lock; drives the sideways slide and decays by brakeRate
	 * while no pedal is held.
	 */
	private float driftSpeed;
	private Vector3 lastPoint;

	/**
	 * brakeRate equals -maxSpeed, so driveState 4 stops a car at top speed in one second: with
	 * maxSpeed 50 and dt 100, speed falls by 5 a frame.
	 */
	public final boolean begin(int dt)
	{
		if (!super.begin(dt))
			return false;

		brakeRate = -maxSpeed;
		speedMode = 0;
		contactTimer = 0;

		return true;
	}

	public final void reset(byte gear)
	{
		// Car table columns 2 to 6 give base values, then tool columns 6 and 7 adjust them below.
		maxSpeed = RaceGame.getInstance().carData[carIndice][2];
		accel = RaceGame.getInstance().carData[carIndice][3];
		decel = RaceGame.getInstance().carData[carIndice][4];
		steer = RaceGame.getInstance().carData[carIndice][5];
		maxSteer = RaceGame.getInstance().carData[carIndice][6];

		short[][] tData = RaceGame.getInstance().toolData;
		// For base 100, engine tool 20 and tire tool 10: (100 + 2 + 1) * 0.579 = 59.637.
		maxSpeed = (maxSpeed + (tData[engineTool][6] * 0.1F) + (tData[tireTool][6] * 0.1F)) * 0.579F;
		accel = (accel + tData[tireTool][7]) * 10.0F / 48.0F;
		// Uses the accel just computed, so this line must follow it; the division by -20 makes
		// decel negative, e.g. 40 * 12 / -20 = -24.
		decel = (decel + tData[brakeTool][6]) * accel / -20.0F;
		steer = (steer + tData[engineTool][7]) / 10.0F;
		maxSteer = (maxSteer + tData[brakeTool][7]) / 10.0F;

		RaceGame.getInstance().effectData.stopAll();

		target = null;
		routeProgress = 0;
		speed = 0.0F;
		steering = 0.0F;
		braking = false;

		// Boosting fills the tank; otherwise gear 0 starts with 100, gear 1 with 50, gear 2 with
		// 0.
		if (boosting)
			addNitro(300.0F);
		else
			nitro = (2 - gear) * 50;

		speedMode = 0;
		actor.setVisible(true);
	}

	public final void setNode(TrackNode node)
	{
		this.node = node;

		if (this.node.kind <= 6)
			nextNode = this.node;
	}

	public final int getNitro()
	{
		return (int) nitro;
	}

	public final void addProgress(int dt)
	{
		raceProgress += dt;
	}

	/**
	 * Returns the top speed, not the current speed.
	 */
	public final float getSpeed()
	{
		return maxSpeed;
	}

	/**
	 * Acts only on a change, so holding full lock captures driftSpeed and lastPoint once, on
	 * entry.
	 */
	public final void setDriveMode(byte mode)
	{
		if (steerMode != mode)
		{
			steerMode = mode;
			if (steerMode > 2)
			{
				driftSpeed = speed;
				lastPoint = actor.forward.copy();
			}
		}
	}

	/**
	 * Projects the actor along heading by distance and refuses the move if that point leaves the
	 * node or lies within 3 units of a visible rival on the same node index. A refused collision
	 * also sets both cars to their average speed, e.g. 40 and 20 both become 30. scene is cast to
	 * RaceScreen2, so any other scene type throws ClassCastException.
	 */
	public final boolean tryMove(float distance)
	{
		Vector3 newPos = actor.position.plus(heading.scale(distance));

		if (!this.node.contains(newPos))
			return false;

		Car carObjs[];
		if ((carObjs = ((RaceScreen2)RaceGame.getInstance().scene).rivalCars) != null)
		{
			for (int i = 0; i < carObjs.length; i++)
			{
				if ((carObjs[i].actor.visible) && (carObjs[i].node.index == this.node.index))
				{
					if (carObjs[i].actor.distanceTo(newPos) < 3.0F)
					{
						speed = (speed + carObjs[i].speed) / 2.0F;
						carObjs[i].speed = speed;
						return false;
					}
				}
			}
		}

		return true;
	}

	public final void addNitro(float amount)
	{
		this.nitro += amount;
		if (this.nitro > 300.0F)
			this.nitro = 300.0F;
	}

	/**
	 * The gauge and the boost budget fall together; when the budget passes zero the boost ends and
	 * driveState 2 falls back to 1. Starting a boost with nitro 150 gives a budget of 100, so at
	 * 30 per second it lasts about 3.3 s and leaves 50. While boosting is set, the gauge is
	 * refilled to 300 here.
	 */
	public final void drainNitro(float amount)
	{
		nitro -= amount;
		nitroDrain -= amount;
		if (nitroDrain < 0.0F)
		{
			nitroDrain = 0.0F;
			if (nitro < 0.0F)
				nitro = 0.0F;
			setBrakeLights(false);
			if (driveState == 2)
				driveState = 1;
			if (boosting)
				nitro = 300.0F;
		}
	}

	/**
	 * Splits speed into a part along the node direction and a part across it, written to
	 * velocity[0] and [1]. Alignment is floored at 0.7, so the along part keeps at least 70% of
	 * speed and the across part is at most sqrt(1 - 0.49), about 0.71. For kinds above 6 the
	 * reference is the perpendicular of the curve direction. drive ignores the returned angle.
	 */
	private float computeVelocity(float[] velocity)
	{
		float angle = 0.0F;
		Vector3 alignRef;
		if (this.node.kind <= 6)
			alignRef = this.node.point;
		else
		{
			alignRef = this.node.curve.transform(getTarget());
			Vector3 refPerp = alignRef.cross(Vector3.UP);
			angle = alignRef.dot(getHeading());
			alignRef = refPerp;
		}
		float alignment = alignRef.dot(getHeading());
		if (alignment < 0.7F)
			alignment = 0.7F;
		velocity[0] = (speed * Math.abs(alignment));
		velocity[1] = ((float)(speed * Math.sqrt(1.0F - alignment * alignment)));
		return angle;
	}

	private void setBrakeLights(boolean active)
	{
		// Returns early so the budget is set only on the off-to-on change, not refreshed every
		// frame the boost input is held.
		if (braking == active)
			return;

		braking = active;
		if (braking)
		{
			if (nitro > 100.0F)
				nitroDrain = 100.0F;
			else
				nitroDrain = nitro;
		}

		RaceGame.getInstance().effectData.play((byte) 2, -1, active);
		RaceGame.getInstance().effectData.play((byte) 3, -1, active);
	}

	private void drive(int dt)
	{
		readInput();

		// The mask key or a grounded car that can drive zeroes steering but leaves steerMode as it
		// was.
		if ((isHeld(49232)) || ((grounded) && (canDrive())))
		{
			steering = 0;
		}
		else if (((isPressed(16400)) || (tappedIn(5, 228, 120, 90))) && (contactTimer <= 3))
		{
			if (steering > -maxSteer)
			{
				setDriveMode((byte) 2);
				// Steering changes by steer per 100 ms, with dt capped at 100: steer 2 and dt 50
				// move it by 1. Past -maxSteer the car switches to full lock, mode 4.
				steering -= steer * (dt > 100 ? 100 : dt) / 100.0F;
			}
			else
			{
				setDriveMode((byte) 4);
			}
		}
		else if (((!isPressed(32832)) && (!tappedIn(505, 228, 130, 90))) || (contactTimer > 3))
		{
			setDriveMode((byte) 0);
		}
		else if (steering < maxSteer)
		{
			setDriveMode((byte) 1);
			steering += steer * (dt > 100 ? 100 : dt) / 100.0F;
		}
		else
		{
			setDriveMode((byte) 3);
		}

		// Boost needs a tap or touch, at least 100 nitro and contactTimer at most 2.
		if (((isTapped(4100)) || (touchedIn(555, 150, 65, 80))) && (nitro >= 100.0F) && (contactTimer <= 2))
		{
			driveState = 2;
			setBrakeLights(true);
		}
		else if (isPressed(8448) && contactTimer <= 0)
		{
			setBrakeLights(false);
			// The same key reverses from a standstill and otherwise slows the car by decel.
			if (speed <= 0.0F)
			{
				driveState = 5;
			}
			else
			{
				driveState = 3;
				setEngaged(true);
			}
		}
		else if ((isPressed(65568) || tappedIn(44, 154, 42, 74)) && contactTimer <= 0)
		{
			setBrakeLights(false);
			driveState = 4;
			setEngaged(true);
		}
		else
		{
			RaceGame.getInstance().effectData.play((byte) 1, -1, false);
			setEngaged(false);

			// With no pedal, the state returns to cruise, or to boost while braking holds, only
			// after driftSpeed has decayed to zero; until then the previous state, such as a
			// drift, carries on.
			if (driftSpeed <= 0.0F)
			{
				if (braking)
					driveState = 2;
				else
					driveState = 1;
			}
			else
			{
				driftSpeed += brakeRate * dt / 1000.0F;
			}

			if (speed < 0.0F)
				speed = 0.0F;
		}

		//check if the reset button is pressed
		if (((isTapped(1)) || (touchedIn(5, 67, 55, 70))) && (cooldown <= 0) && (contactTimer <= 0))
		{
			setBrakeLights(false);

			// The cooldown is skipped while the drive animation is active; otherwise 3000 ms pass
			// before the next reset.
			if (AssetManager.getInstance().findAnimation("drive").active)
				cooldown = 0;
			else
				cooldown = 3000;

			// Route progress is reduced by the node-index gap jumped back, then the car snaps to
			// nextNode and faces its direction, flipped on a reversed track; state 0 stops it.
			int increment = Math.abs(this.node.index - this.nextNode.index);
			this.routeProgress -= increment;
			setNode(nextNode);
			this.actor.forward = this.track.isReversed() ? this.nextNode.point.scale(-1.0F) : this.nextNode.point;
			this.actor.updateTransform();
			placeAt(this.nextNode.startX, this.nextNode.startY);
			driveState = 0;
		}
		else if (cooldown > 0)
		{
			cooldown = (short)(cooldown - dt);
			// The car blinks: cooldown / 200 alternates odd and even, hiding the car every other
			// 200 ms.
			if ((cooldown / 200) % 2 == 1)
				actor.setVisible(false);
			else
				actor.setVisible(true);
		}

		// Computed from the speed before this frame's state update, so each move uses the previous
		// frame's speed.
		float distance = speed * dt / 1000.0F;

		switch (steerMode)
		{
			case 1:
				if (driveState == 5)
					actor.rotate(-steering);
				else
					actor.rotate(steering);
				refresh();
				break;
			case 2:
				if (driveState == 5)
					actor.rotate(-steering);
				else
					actor.rotate(steering);
				refresh();
				break;
			// Full lock turns at maxSteer per 100 ms and enters drift state 6 or 7 with the skid
			// effect; under reverse it turns the other way at steer instead.
			case 3:
				if (driveState == 5)
				{
					actor.rotate(-steer * dt / 100.0F);
				}
				else
				{
					RaceGame.getInstance().effectData.play((byte) 1, 0, true);
					actor.rotate(maxSteer * dt / 100.0F);
					driveState = 6;
				}
				break;
			case 4:
				if (driveState == 5)
				{
					actor.rotate(steer * dt / 100.0F);
				}
				else
				{
					RaceGame.getInstance().effectData.play((byte) 1, 1, true);
					actor.rotate(-maxSteer * dt / 100.0F);
					driveState = 7;
				}
				break;
		}
		
		// Acceleration falls linearly as speed nears maxSpeed: base 30 at half top speed gives
		// 1.5. This replaces the accel set by reset.
		this.accel = (1.0F - speed / maxSpeed) * RaceGame.getInstance().carData[this.carIndice][3] / 10.0F;
		Vector3 target;
		Vector3 velocity;

		switch (this.driveState)
		{
			case 0:
				speed = 0.0F;
				break;
			case 1:
				RaceGame.getInstance().effectData.play((byte) 6, -1, false);
				if (speed < maxSpeed)
					speed += accel * dt / 1000.0F;
				else
					speed -= RaceGame.getInstance().carData[this.carIndice][3] * dt / 10000.0F;
				addNitro(2.0F * dt / 1000.0F);
				break;
			case 2:
				RaceGame.getInstance().effectData.play((byte) 6, -1, false);
				// Boost adds half the base value per second with no cap; case 1 and the drifts
				// only pull back down once speed is above maxSpeed.
				speed += RaceGame.getInstance().carData[this.carIndice][3] * dt / 2000.0F;
				drainNitro(30.0F * dt / 1000.0F);
				break;
			case 3:
				if (speed > 0.0F)
				{
					speed += decel * dt / 1000.0F;
					if (speed < 0.0F)
						speed = 0.0F;
				}
				break;
			case 4:
				if (speed > 0.0F)
				{
					speed += brakeRate * dt / 1000.0F;
					if (speed < 0.0F)
						speed = 0.0F;
				}
				break;
			case 5:
				speed = -20.0F;
				break;
			case 6:
				RaceGame.getInstance().effectData.play((byte) 6, -1, true);
				// Slides sideways, by driftSpeed scaled through MathUtil.smooth, only when the new
				// point stays inside the node.
				velocity = Vector3.UP.cross(this.actor.forward);
				float speedSide = this.driftSpeed * MathUtil.smooth(this.maxSteer * dt / 100.0F);
				target = this.actor.position.plus(velocity.scale(speedSide * dt / 1000.0F));
				if (this.node.contains(target))
					this.actor.position = target;
				if (speed > maxSpeed)
					speed -= RaceGame.getInstance().carData[this.carIndice][3] * dt / 10000.0F;
				if (this.braking)
					drainNitro(30.0F * dt / 1000.0F);
				else
					addNitro(10.0F * dt / 1000.0F);
				break;
			case 7:
				RaceGame.getInstance().effectData.play((byte) 6, -1, true);
				velocity = this.actor.forward.cross(Vector3.UP);
				speedSide = this.driftSpeed * MathUtil.smooth(this.maxSteer * dt / 100.0F);
				target = this.actor.position.plus(velocity.scale(speedSide * dt / 1000.0F));
				if (this.node.contains(target))
					this.actor.position = target;
				if (speed > maxSpeed)
					speed -= RaceGame.getInstance().carData[this.carIndice][3] * dt / 10000.0F;
				if (this.braking)
					drainNitro(30.0F * dt / 1000.0F);
				else
					addNitro(10.0F * dt / 1000.0F);
				break;
		}

		// reversing is true when the car faces against the track direction, whose sign flips on a
		// reversed track.
		float alignment = this.node.point.dot(this.actor.forward);
		if ((this.track.isReversed()) && (alignment < 0.0F))
			reversing = false;
		else if ((!this.track.isReversed()) && (alignment > 0.0F))
			reversing = false;
		else
			reversing = true;
		this.heading = this.actor.forward;

		if (tryMove(distance))
		{
			advance(distance);
			RaceGame.getInstance().effectData.play((byte) 5, -1, false);
		}
		else if (speed > 0.0F)
		{
			moving = true;
			
			setEngaged(true);

			float[] slide = new float[2];
			computeVelocity(slide);

			this.speed = slide[0];

			velocity = null;
			if (this.node.kind <= 6)
			{
				velocity = this.node.point.cross(Vector3.UP);
			}
			else if (this.node.kind <= 18)
			{
				velocity = this.node.curve.transform(this.actor.position);
				velocity.normalize();
			}
			else if (this.node.kind <= 30)
			{
				velocity = this.actor.position.transform(this.node.curve);
				velocity.normalize();
			}

			float angle;
			if (this.driftSpeed > 0.0F)
				angle = this.lastPoint.dot(velocity);
			else
				angle = this.actor.forward.dot(velocity);

			int sign;
			// XOR of reversing and track direction decides which sign of the angle turns the car
			// away from the wall.
			if (reversing ^ this.track.isReversed())
				sign = angle > 0.0F ? 1 : -1;
			else
				sign = angle > 0.0F ? -1 : 1;

			this.actor.rotate(sign * steer);

			target = this.actor.forward.cross(((Engine) this.actor).up);
			Vector3 drift = this.actor.position.plus(target.scale(sign * slide[1] / 10.0F));
			if (this.node.contains(drift))
				this.actor.shift(sign * slide[1] / 10.0F);
			// Becomes a side flag for effect 5: 1 for one side, 0 for the other.
			sign = sign == 1 ? 1 : 0;
			RaceGame.getInstance().effectData.play((byte) 5, sign, true);
		}
	}

	private void updateOnTrack(int dt)
	{
		// On a reversed track the car moves toward next, otherwise toward prev; node advances once
		// the actor is inside that neighbour.
		if (this.track.isReversed())
		{
			if (this.node.next.isInside(this.actor.position))
				this.node = this.node.next;
		}
		else
		{
			if (this.node.prev.isInside(this.actor.position))
				this.node = this.node.prev;
		}

		TrackNode nextNode;
		this.accel = (1.0F - this.speed / this.maxSpeed) * RaceGame.getInstance().carData[this.carIndice][3] / 10.0F;
		if (this.track.isReversed())
			nextNode = this.node.next;
		else
			nextNode = this.node.prev;

		float angle;
		int kind;
		// The upcoming node's kind picks the move: 6 or lower speeds up straight, 7–12 and 19–24
		// build steering in opposite directions, 13–18 and 25–30 turn at a fixed maxSteer rate;
		// each sign flips on a reversed track.
		if ((kind = nextNode.kind) <= 6)
		{
			if (this.speed < this.maxSpeed)
				this.speed += this.accel * dt / 1000.0F;
			else
				this.speed -= RaceGame.getInstance().carData[this.carIndice][3] * dt / 10000.0F;
			
			setEngaged(false);
			this.steering = 0.0F;
			this.steerMode = 0;
		}
		else if (kind <= 12)
		{
			if (this.track.isReversed())
				angle = -this.steer * dt / 100.0F;
			else
				angle = this.steer * dt / 100.0F;
			this.steering += angle;
			this.actor.rotate(this.steering);
			
			setEngaged(true);
			this.steerMode = 1;
		}
		else if (kind <= 18)
		{
			if (this.track.isReversed())
				angle = -this.maxSteer * dt / 100.0F;
			else
				angle = this.maxSteer * dt / 100.0F;
			this.actor.rotate(angle);
			
			setEngaged(true);
			this.steerMode = 3;
		}
		else if (kind <= 24)
		{
			if (this.track.isReversed())
				angle = this.steer * dt / 100.0F;
			else
				angle = -this.steer * dt / 100.0F;
			this.steering += angle;
			this.actor.rotate(this.steering);
			setEngaged(true);
			this.steerMode = 2;
		}
		else if (kind <= 30)
		{
			if (this.track.isReversed())
				angle = this.maxSteer * dt / 100.0F;
			else
				angle = -this.maxSteer * dt / 100.0F;
			this.actor.rotate(angle);
			setEngaged(true);
			this.steerMode = 4;
		}
		refresh();
		float distance = this.speed * dt / 1000.0F;
		advance(distance);
		// A new target is chosen when none exists or it is closer than this frame's travel.
		if ((this.target == null) || (this.actor.distanceTo(this.target) < distance))
		{
			pickNextTarget();
		}
		if (!this.actor.forward.isNear(this.heading))
		{
			// Turns forward halfway toward heading each frame instead of snapping to it.
			Vector3 blend = this.actor.forward.plus(this.heading);
			blend.normalize();
			this.actor.forward = blend;
			this.actor.updateTransform();
		}
	}

	/**
	 * Enabling fills the gauge; drainNitro also refills it while this holds.
	 */
	public final void setBoosting(boolean active)
	{
		this.boosting = active;
		if (this.boosting)
		{
			addNitro(300.0F);
		}
	}

	public final void applyGear()
	{
		applyToolValue(RaceGame.getInstance().toolData[gearTool][6]);
	}

	public final void update(int dt)
	{
		// speedMode 0 is player control; any other value runs the automatic on-track driving.
		if (this.speedMode == 0)
		{
			drive(dt);
		}
		else
		{
			updateOnTrack(dt);
		}
	}
}
