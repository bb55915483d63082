/*
 * Runs the application: create builds the shared tween manager, sprite batch and shape renderer,
 * generates density-scaled fonts, loads the language bundle and saved preferences, then hands
 * control to the splash screen with a fresh config. Screens reach these resources through the
 * public fields of this instance, so create must run before any screen uses them. dispose frees
 * the batch, the renderer and all five fonts.
 */
package com.brabevex.game;

import aurelienribon.tweenengine.TweenManager;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.I18NBundle;
import com.brabevex.screen.SplashScreen;
import com.brabevex.utils.AnalyticsInterface;
import com.brabevex.utils.Utils;

import java.util.Locale;

public class Main extends Game {

	public TweenManager manager;
	public SpriteBatch batch;
	public AnalyticsInterface analytics;
	public ShapeRenderer shapeRenderer;

	public BitmapFont homeFont;
	public BitmapFont levelFont;
	public BitmapFont failureFont;
	public BitmapFont splashFont;

	public BitmapFont font;

	public Preferences preferences;
	public I18NBundle languageBundle;
	public Utils.Density density;

	/**
	 * Only analytics is set here; every other field stays null until create runs.
	 */
	public Main(AnalyticsInterface analytics) {
		this.analytics = analytics;
	}

	@Override
	public void create() {
		manager = new TweenManager();
		batch = new SpriteBatch();
		shapeRenderer = new ShapeRenderer();
		setup();

		shapeRenderer.dispose();
		shapeRenderer = new ShapeRenderer();
		languageBundle = I18NBundle.createBundle(Gdx.files.internal("i18n/languageBundle"), Locale.getDefault());
		preferences = Gdx.app.getPreferences("nr01");
		// unlockedLevel is written only when absent, so saved progress survives restarts, while
		// the three values below are overwritten on every launch; flush persists them.
		if (!preferences.contains("unlockedLevel")) {
			preferences.putInteger("unlockedLevel", 1);
		}
		preferences.putFloat("rb_interstitialFrequency", 3);
		preferences.putFloat("rb_interstitialCounter", 0);
		preferences.putInteger("maxLevels", 100);
		preferences.flush();

		setScreen(new SplashScreen(this, new CircleGameConfig()));

	}

	@Override
	public void render() {
		// Delegates to Game, which renders the current screen.
		super.render();
	}

	@Override
	public void dispose() {
		batch.dispose();
		shapeRenderer.dispose();
		font.dispose();
		homeFont.dispose();
		levelFont.dispose();
		failureFont.dispose();
		splashFont.dispose();
	}

	private void setup() {
		float density = Gdx.graphics.getDensity();

		int splashFontSize = 260;
		int homeFontSize = 132;
		int levelFontSize = 70;
		int failureFontSize = 55;
		int fontSize = 50;

		float fFontSize;
		float fFailureSize;
		float fLevelSize;
		float fHomeSize;
		float fSplashSize;

		// Device density picks one of four buckets, with a scale of 0.25, 0.5, 0.75 or 1 applied
		// to every base size: a density of 2.0 falls in XHDPI, so the level font becomes 70 × 0.75
		// = 52.5, rounded up to 53.
		if (density < 1.25) {
			this.density = Utils.Density.MDPI;
			fFontSize = fontSize * 0.25f;
			fFailureSize = failureFontSize * 0.25f;
			fLevelSize = levelFontSize * 0.25f;
			fHomeSize = homeFontSize * 0.25f;
			fSplashSize = splashFontSize * 0.25f;
		} else if (density < 1.75) {
			this.density = Utils.Density.HDPI;
			fFontSize = fontSize * 0.5f;
			fFailureSize = failureFontSize * 0.5f;
			fLevelSize = levelFontSize * 0.5f;
			fHomeSize = homeFontSize * 0.5f;
			fSplashSize = splashFontSize * 0.5f;
		} else if (density < 2.25) {
			this.density = Utils.Density.XHDPI;
			fFontSize = fontSize * 0.75f;
			fFailureSize = failureFontSize * 0.75f;
			fLevelSize = levelFontSize * 0.75f;
			fHomeSize = homeFontSize * 0.75f;
			fSplashSize = splashFontSize * 0.75f;
		} else {
			this.density = Utils.Density.XXHDPI;
			fFontSize = fontSize;
			fFailureSize = failureFontSize;
			fLevelSize = levelFontSize;
			fHomeSize = homeFontSize;
			fSplashSize = splashFontSize;
		}

		// One generator produces all five fonts by changing only the size on a shared parameter
		// object, and it is disposed once they exist; the fonts stay with this class until
		// dispose.
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal("ANDROID/Gotham/Gotham TrueType/Gotham-Light.ttf"));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = MathUtils.ceil(fFontSize);
		font = generator.generateFont(parameter);

		parameter.size = MathUtils.ceil(fHomeSize);
		homeFont = generator.generateFont(parameter);

		parameter.size = MathUtils.ceil(fLevelSize);
		levelFont = generator.generateFont(parameter);

		parameter.size = MathUtils.ceil(fFailureSize);
		failureFont = generator.generateFont(parameter);

		parameter.size = MathUtils.ceil(fSplashSize);
		splashFont = generator.generateFont(parameter);
		generator.dispose();

	}
}
