package com.brabevex.model;

import com.badlogic.gdx.graphics.Texture;

/**
 * A button with two faces. setTexture gives the face shown now and setTextureOff the other one.
 * A tap runs the action of the face shown and then turns to the other face; a tap while the
 * button is faded out runs the action but keeps the face.
 */
public class ToggleButton extends Button {

	private Texture textureOff;
	private UIActionInterface offAction;
	private boolean off = false;

	@Override
	public void setTexture(Texture texture) {
		super.setTexture(texture);
		off = false;
	}

	public void setTextureOff(Texture textureOff) {
		this.textureOff = textureOff;
	}

	public void setOffAction(UIActionInterface offAction) {
		this.offAction = offAction;
	}

	@Override
	public Texture getTexture() {
		return off ? textureOff : super.getTexture();
	}

	@Override
	public void doAction() {
		if (off) {
			if (offAction != null) {
				offAction.exec();
			}
		} else {
			super.doAction();
		}
		if (getAlpha() > 0f) {
			off = !off;
		}
	}
}
