/*
 * Runs one level of a number-circle puzzle as a libGDX screen. A grid of numbers, either the fixed
 * level-1 tutorial layout or a level read from livelli.json, is stored in model, turned into
 * positioned Circle objects by linkMazeToTexture and wrapped in a Maze that the gesture listener
 * and the draw code share. render is a state machine over the static gameStatus: each frame it
 * draws for the current state, may start tweens on the shared TweenManager and moves to the next
 * state, then handles the back key and button taps. Button actions only set gameStatus, so their
 * effect starts on the following frame. pause and resume save and restore the board through
 * preferences.
 */
package com.brabevex.game;

import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Cubic;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Json;
import com.brabevex.animation.AlphaAccessor;
import com.brabevex.animation.CircleAccessor;
import com.brabevex.animation.PositionAccessor;
import com.brabevex.input.CircleGestureListener;
import com.brabevex.model.Button;
import com.brabevex.model.ButtonInterface;
import com.brabevex.model.Maze;
import com.brabevex.model.MazeFactory;
import com.brabevex.model.TextWidget;
import com.brabevex.model.UIAction;
import com.brabevex.screen.Home;

import java.util.ArrayList;

public class CircleGame extends ScreenAdapter {

	public static final String TAG = "Callisto Game - 1 Game";


	public static enum Status {WIN, LOOSE, PLAYING};
	/**
	 * States of the render state machine; each render call runs the branch of exactly one value,
	 * and NOP draws nothing.
	 */
	public static enum Game {SPLASH, INTRO, OUTRO, PLAYING, STEP1, STEP2, STEP3, WINNING, LOOSING, BACK, BACK_OUTRO, REPLAY, REPLAY_OUTRO, INTRO_REPLAY, NOP};
	/**
	 * Stays NOP until the constructor finishes and sets INTRO.
	 */
	public static Game gameStatus = Game.NOP; 
	/**
	 * Read from the config on construction and raised by one in WINNING; the value 1 selects the
	 * hard-coded tutorial board and the STEP1..STEP3 flow.
	 */
	public static int currentLevel = 1;
	/**
	 * Number of grid columns; the tutorial model has colCircles+3 = 8 rows, and
	 * calculateDimensions reserves height for that many rows.
	 */
	private final int colCircles = 5;
	private int worldWidth;
	private int worldHeight;
	private int hPadding;
	private int vPadding;
	private int lMargin;
	/**
	 * Board numbers indexed [row][col]; 0 means an empty cell.
	 */
	private int[][] model;
	/**
	 * Indexed [col][row], the transpose of model.
	 */
	public static Circle mazeModel[][];
	public static Maze nMaze;
	private OrthographicCamera camera;
	/**
	 * Half of 15% of the screen height, used as the heading band for the title and buttons; for a
	 * height of 1920: (int)(288.0)/2 = 144.
	 */
	private int tHeading;
	private int numberSpriteWidth;
	private int numberSpriteHeight;
	/**
	 * Failure panel size and the end-tutorial button size are fixed per density bucket in the
	 * constructor.
	 */
	private int failureCanvasHeight ;
	private int failureCanvasWidth ;
	private int endTutorial;
	String ballsBasePath = "graphics/";
	Preferences pref;
	private SpriteBatch batch;
	public static Status status;
	public static TweenManager manager;
	private Sound fail, win, swap,  wrong, backOrAgain;
	private Texture tutorial, again, back, failureTexture;
	private Texture[] numberTextures;
	GlyphLayout baseFontGlyphLayout = new GlyphLayout();
	GlyphLayout splashFontGlyphLayout = new GlyphLayout();
	GlyphLayout failureFontGlyphLayout = new GlyphLayout();
	GlyphLayout levelFontGlyphLayout= new GlyphLayout();
	private int tutorialWidth;
	CircleGameConfig config;
	private Color backgroundColor;
	float screenRatio;
	private TextWidget title;
	private TextWidget number;
	/**
	 * Tween returned by Maze.bounceBall that highlights the next tutorial ball; it is killed when
	 * the tutorial advances or on replay.
	 */
	private static BaseTween<?> bounchingBall;
	private Button endTutorialButton, backButton,  againButton;
	private Main game;
	/**
	 * Timeline returned by pushToBottom or pushToTop; OUTRO, BACK_OUTRO and REPLAY_OUTRO wait for
	 * it to finish before changing state.
	 */
	private Timeline tl;

	
	
	/**
	 * The order of steps matters: the density branch sets ballsBasePath and sprite sizes before
	 * textures load, calculateDimensions sets the paddings that linkMazeToTexture uses, and nMaze
	 * exists only after linkMazeToTexture, so the sounds and the gesture listener are attached
	 * after it.
	 */
	public CircleGame(Main game, CircleGameConfig config) {
		this.config = config;
		this.game = game;
		
		Gdx.input.setCatchBackKey(true);
		worldWidth = Gdx.graphics.getWidth();
		worldHeight = Gdx.graphics.getHeight();
		tHeading = (int) (worldHeight*.15)/2;
		float density = Gdx.graphics.getDensity();
		int backButtonHeight, backButtonWidth, againButtonWidth, againButtonHeight;
		// Density picks an asset folder and pixel sizes; for example, a density of 2.0 fails the
		// first two tests and takes the xhdpi branch with 120-pixel balls and a 413-pixel failure
		// panel.
		if(density<1.25){
			againButtonWidth = 32;
			againButtonHeight = 32;
			backButtonWidth = 32;
			backButtonHeight = 32;
			ballsBasePath += "mdpi/";
			numberSpriteWidth = 40;
			numberSpriteHeight = 40;
            // Integer arithmetic: 209/3 is 69, so both sides are 138.
            failureCanvasHeight = 209/3 *2;
			failureCanvasWidth = 209/3 *2;
			endTutorial = 32;
		} else if(density<1.75){
			againButtonWidth = 64;
			againButtonHeight = 64;
			backButtonWidth = 64;
			backButtonHeight = 64;
			ballsBasePath += "hdpi/";
			numberSpriteWidth = 80;
			numberSpriteHeight = 80;
			failureCanvasHeight = 275;
			failureCanvasWidth = 275;
			endTutorial = 65;
		} else if(density<2.25){
			againButtonWidth = 64;
			againButtonHeight = 64;
			backButtonWidth = 64;
			backButtonHeight = 64;
			ballsBasePath += "xhdpi/";
			numberSpriteWidth = 120;
			numberSpriteHeight = 120;
			failureCanvasHeight = 413;
			failureCanvasWidth = 413;
			endTutorial = 97;
		} else {
			againButtonWidth = 128;
			againButtonHeight = 128;
			backButtonWidth = 128;
			backButtonHeight = 128;
			ballsBasePath += "xxhdpi/";
			numberSpriteWidth = 160;
			numberSpriteHeight = 160;
			failureCanvasHeight = 550;
			failureCanvasWidth = 550;
			endTutorial = 129;
		}
		
		currentLevel = config.getLevel();
		

		// This preferences file holds the sound flag, the unlocked level and the board saved by
		// pause.
		pref = Gdx.app.getPreferences("nr01");

		
		// The batch and tween manager belong to the game object, so dispose does not free them.
		batch = game.batch;
		
		manager = game.manager;

		fail = Gdx.audio.newSound(
				Gdx.files.internal("ANDROID/suoni/fail.wav"));

		win = Gdx.audio.newSound(
				Gdx.files.internal("ANDROID/suoni/victory.wav"));

		backOrAgain = Gdx.audio.newSound(
				Gdx.files.internal("ANDROID/suoni/click.wav"));


		
		swap = Gdx.audio
				.newSound(Gdx.files.internal("ANDROID/suoni/02.wav"));

		wrong = Gdx.audio.newSound(Gdx.files
				.internal("ANDROID/suoni/3bis.wav"));

	
		
		// Black and white backgrounds use separate image sets so the menu art matches the clear
		// colour.
		if(config.isBlackBackground()){
			failureTexture = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/black/failure.png"));
			again = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/black/again.png"));
			back = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/black/back.png"));
			tutorial = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/black/tutorial.png"));
			backgroundColor = Color.BLACK;
		} else {
			failureTexture = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/white/failure.png"));
			again = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/white/again.png"));
			back = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/white/back.png"));
			tutorial = new Texture(Gdx.files.internal(ballsBasePath+"/game/menu/white/tutorial.png"));
			backgroundColor = new Color(.953f,.957f,.969f,1f);
		}
		
		// Default accessor bindings; render re-registers Button and TextWidget before each tween
		// because the accessor a class uses changes between states.
		Tween.registerAccessor(Circle.class, new CircleAccessor());
		Tween.registerAccessor(Maze.class, new AlphaAccessor());
		Tween.registerAccessor(TextWidget.class, new PositionAccessor());

		calculateDimensions();

		loadNumberTextures();
		generateMaze();

		linkMazeToTexture();
		setupCamera();
		nMaze.setSwapSound(swap);
		nMaze.setWrongSound(wrong);

		 // The tap tolerance grows as density falls: 10*(1+1/2) = 15 at density 2 and 20 at
		 // density 1; the other arguments are the tap interval, long-press duration and fling
		 // delay in seconds.
		 Gdx.input.setInputProcessor(new GestureDetector(10f*(1+1/density), 0.4f, 1.1f, 0.1f,new CircleGestureListener(nMaze)));
		 

		screenRatio =Gdx.graphics.getWidth()/Gdx.graphics.getHeight();

		title = new TextWidget();
		title.setFont(game.levelFont);
		title.setSpriteBatch(batch);
		// The title is centred horizontally. Its resting Y sits in the heading band, and its
		// origin is two heading heights higher, off the top of the screen, so INTRO can slide it
		// down into place.
		String titleText = game.languageBundle.format("level", currentLevel);
		levelFontGlyphLayout = new GlyphLayout(game.levelFont, titleText );
		title.setText(titleText);
		title.setX((int) (worldWidth - levelFontGlyphLayout.width)/2);
		title.setTargetY(worldHeight - tHeading + MathUtils.ceil( game.levelFont.getCapHeight()));
		title.setOriginY(title.getTargetY() + tHeading*2);
		title.setY(title.getOriginY());

		backButton = new Button();
		backButton.setTexture(back);
		// Top-left corner, 25 pixels from the edge, inside the heading band.
		backButton.setBounds(25, worldHeight-tHeading, backButtonHeight, backButtonWidth);
		backButton.setAction(new UIAction() {
			@Override
			public void exec() {
				game.analytics.trackEvent("Button", "Exit "+currentLevel);
				gameStatus = Game.BACK;		
			}
		});
		
		// Its bounds are computed each frame in STEP3, because they depend on where circle (1,4)
		// currently is.
		endTutorialButton = new Button();
		endTutorialButton.setTexture(tutorial);
		endTutorialButton.setAction(new UIAction() {
			@Override
			public void exec() {
				gameStatus = Game.PLAYING;		
			}
		});
		
		
		

		againButton = new Button();
		againButton.setTexture(again);
		// Right-aligned, 25 pixels from the right edge.
		againButton.setBounds(worldWidth-25 - againButtonWidth, worldHeight-tHeading, againButtonWidth, againButtonHeight);
		againButton.setAction(new UIAction() {
			@Override
			public void exec() {
				game.analytics.trackEvent("Game", "Reload "+currentLevel);
				gameStatus = Game.REPLAY;		
			}
		});
		
		// The first render call runs the intro animation.
		gameStatus = Game.INTRO;
	}
	



	@Override
	public void render(float delta) {
		// Each frame clears the screen, runs one state, handles the back key and taps, and only
		// then advances the tweens, so a state set here or by a button is first acted on in the
		// next frame.
		Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g, backgroundColor.b, backgroundColor.a);
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
		camera.update();

		switch(gameStatus){
		case NOP:
			break;
		case STEP1: {
			// Tutorial step 1 ends once the maze reports the move for ball (4,1); the bounce then
			// moves to ball (4,2).
			if(nMaze.lastMove(4, 1)){
				gameStatus = Game.STEP2;
				bounchingBall = nMaze.bounceBall(4, 2);
			}
			batch.begin();
			batch.setProjectionMatrix(camera.combined);
			drawTutorialStep(1);
			drawTheButton(backButton);
			title.draw();
			drawTheButton(againButton);
			
			batch.end();
	

			break;
		}
		case STEP2: {
			// Either of the two remaining tutorial balls completes step 2, and the highlight is
			// removed because step 3 has no target ball.
			if(nMaze.lastMove(4, 2)||nMaze.lastMove(4, 3)){
				gameStatus = Game.STEP3;
				bounchingBall.kill();
				bounchingBall = null;
			}
			batch.begin();
			batch.setProjectionMatrix(camera.combined);
			drawTutorialStep(2);
			drawTheButton(backButton);
			title.draw();
			drawTheButton(againButton);

			batch.end();
			break;
		}
		case STEP3: {
			batch.begin();
			batch.setProjectionMatrix(camera.combined);
			drawTutorialStep(3);
			drawTheButton(backButton);
			title.draw();
			drawTheButton(againButton);

			// Places the button centred under circle (1,4): from its centre, go down half a
			// circle, one padding, the height of the last tutorial text laid out, one sprite
			// height and the button's own size.
			endTutorialButton.setBounds(MathUtils.round(worldWidth/2-endTutorial/2), MathUtils.round(nMaze.getCircle(1, 4).getCenter().y-nMaze.getCircle(1, 4).getHeight()/2f - vPadding  - baseFontGlyphLayout.height - numberSpriteHeight - endTutorial), MathUtils.round(endTutorial), MathUtils.round(endTutorial));
			drawTheButton(endTutorialButton);
			
			batch.end();
			break;
		}
		case SPLASH: {

				batch.begin(); 
				batch.setProjectionMatrix(camera.combined);
				number.draw();
				batch.end();
			 
			break;
		}


		case INTRO: {
			// The counter is stored as a float and counts level starts. Once it reaches
			// rb_interstitialFrequency, an interstitial is preloaded here; OUTRO shows it only
			// after a loss and resets the counter to 0.
			int interstitialCounter = (int) game.preferences.getFloat("rb_interstitialCounter");
			game.preferences.putFloat("rb_interstitialCounter", interstitialCounter+1);
			game.preferences.flush();
			if((int) game.preferences.getFloat("rb_interstitialCounter")>= (int) game.preferences.getFloat("rb_interstitialFrequency")){
				game.analytics.loadInterstitial();
				game.preferences.flush();
			}
			// The buttons and title are parked above the top edge and the maze is made
			// transparent, so the parallel timeline below can fade the maze in over 1 s and slide
			// the interface down over 0.5 s.
			backButton.setY(worldHeight + tHeading);
			againButton.setY(worldHeight + tHeading);
			title.setY(worldHeight + tHeading);
			nMaze.setAlpha(0f);
			// Clears any tutorial target left from an earlier run of this level.
			Maze.expectedBall = null;
			bounchingBall = null;
			// registerAccessor binds one accessor per class, and the last call wins. Button
			// switches between PositionAccessor (POSITION_Y moves it) and AlphaAccessor (ALPHA fades
			// it), so every state re-registers before it tweens. Otherwise the type numbers would
			// drive the wrong property.
			Tween.registerAccessor(Button.class, new PositionAccessor());
			Tween.registerAccessor(TextWidget.class, new PositionAccessor());
			Tween.registerAccessor(Maze.class, new AlphaAccessor());
			Timeline.createParallel()
			.push(Tween.to(nMaze, AlphaAccessor.ALPHA, 1f)
					.ease(Quad.OUT)
					.target(1f))
					.push(Tween.to(againButton, PositionAccessor.POSITION_Y, .5f)
					.ease(Quad.OUT)
					.target(worldHeight - tHeading))
					.push(Tween.to(backButton, PositionAccessor.POSITION_Y, .5f)
							.ease(Quad.OUT)
							.target(worldHeight - tHeading))
							.push(Tween.to(title, PositionAccessor.POSITION_Y, .5f)
							.ease(Quad.OUT)
							.target(title.getTargetY()))
							.start(manager);
			

			// INTRO runs for a single frame: it starts the animations and then leaves at once.
			if(currentLevel ==1){
				gameStatus = Game.STEP1;
				bounchingBall = nMaze.bounceBall(4, 1);
			} else
				gameStatus = Game.PLAYING;
			
			break;
		}
		// On replay the buttons fade back by themselves in REPLAY's timeline and the title never
		// moved, so only the maze fades in.
		case INTRO_REPLAY: {
			drawBoard();
			Tween.registerAccessor(Maze.class, new AlphaAccessor());
			Timeline.createParallel()
			.push(Tween.to(nMaze, AlphaAccessor.ALPHA, 1f)
					.ease(Quad.OUT)
					.target(1f))
							.start(manager);
			
			if(currentLevel ==1){
				gameStatus = Game.STEP1;
				Maze.expectedBall = null;
				bounchingBall = nMaze.bounceBall(4, 1);
			} else
				gameStatus = Game.PLAYING;
			
			break;
		}
		case OUTRO: {
			// Waits for the drop or lift timeline to finish. An invalid board leads to the failure
			// screen, and a finished board leads to WINNING.
			if (!nMaze.isValid()) {
				if(tl!=null && tl.isFinished()){
					game.analytics.trackEvent("Game", "Lost "+currentLevel);
					int interstitialCounter = (int) game.preferences.getFloat("rb_interstitialCounter");
					if(interstitialCounter>= (int) game.preferences.getFloat("rb_interstitialFrequency")){
						game.analytics.displayInterstitial();
						game.preferences.putFloat("rb_interstitialCounter", 0f);
						game.preferences.flush();
					}
					gameStatus = Game.LOOSING;
				}
			} else if (nMaze.isEnded()) {
				if(tl!=null && tl.isFinished()){
					game.analytics.trackEvent("Game", "Won "+currentLevel);
					game.analytics.submitScore(currentLevel);
					gameStatus = Game.WINNING;
				}
			}
			drawBoard();
			
			break;

		}
		case PLAYING:
	
			
			// A dead board drops the balls and fades out both buttons. The title stays in place
			// because showFailure draws it.
			if (!nMaze.isValid()) {
				gameStatus = Game.OUTRO;
				tl = nMaze.pushToBottom(this);
				
				Tween.registerAccessor(Button.class, new AlphaAccessor());
				Timeline.createParallel()
				.push(Tween.to(againButton, AlphaAccessor.ALPHA, .5f)
						.ease(Quad.OUT)
						.target(0f))
						.push(Tween.to(backButton, AlphaAccessor.ALPHA, .5f)
								.ease(Quad.OUT)
								.target(0f))
								.start(manager);
				
				// Sound is on unless the preference has been set to false.
				if (pref.getBoolean("sound", true)) {
						fail.play();
				}
				
			} else if (nMaze.isEnded()) {
				// A finished board lifts the balls and slides the buttons and title back above the
				// top edge; WINNING then shows the splash.
				gameStatus = Game.OUTRO;
				tl = nMaze.pushToTop(this);
				Tween.registerAccessor(Button.class, new PositionAccessor());
				Tween.registerAccessor(TextWidget.class, new PositionAccessor());
				Timeline.createParallel()
				.push(Tween.to(againButton, PositionAccessor.POSITION_Y, .5f)
						.ease(Quad.OUT)
						.target(worldHeight+tHeading))
						.push(Tween.to(backButton, PositionAccessor.POSITION_Y, .5f)
								.ease(Quad.OUT)
								.target(worldHeight+tHeading))
								.push(Tween.to(title, PositionAccessor.POSITION_Y, .5f)
										.ease(Quad.OUT)
										.target(title.getOriginY()))
								.start(manager);
				if (pref.getBoolean("sound", true)) {
					win.play();
				}
				
			}
			drawBoard();
			
			break;
		case LOOSING: {
			showFailure();
			
			break;
		}
		case WINNING: {
			// WINNING runs once. The next level is unlocked only when the level just won is the
			// highest unlocked one: for example, with unlockedLevel 3, winning level 3 stores 4,
			// while winning level 2 changes nothing.
			nMaze.setAlpha(0f);

			gameStatus = Game.SPLASH;
			if(currentLevel == pref.getInteger("unlockedLevel")){
				pref.putInteger("unlockedLevel", currentLevel+1);
				pref.flush();
			}
			currentLevel++;
			String titleText = game.languageBundle.format("level", currentLevel);
			levelFontGlyphLayout = new GlyphLayout(game.levelFont, titleText );
			title.setText(titleText);
			title.setX(MathUtils.ceil(Gdx.graphics.getWidth() - levelFontGlyphLayout.width)/2);
			
			generateMaze();
			linkMazeToTexture();
			setupSplash();
			

			break;
		}
		case BACK: {
			// BACK runs for one frame: it plays the click, drops the balls, fades the buttons and
			// lifts the title. BACK_OUTRO then waits for the drop to finish before leaving.
			drawBoard();

			if (pref.getBoolean("sound", true)) {
				backOrAgain.play();
			}
			tl = nMaze.pushToBottom(this);
			Tween.registerAccessor(Button.class, new AlphaAccessor());
			Tween.registerAccessor(TextWidget.class, new PositionAccessor());
			Timeline.createParallel()
			.push(Tween.to(againButton, AlphaAccessor.ALPHA, .5f)
					.ease(Quad.OUT)
					.target(0f))
					.push(Tween.to(backButton, AlphaAccessor.ALPHA, .5f)
							.ease(Quad.OUT)
							.target(0f))
							.push(Tween.to(title, PositionAccessor.POSITION_Y, .5f)
									.ease(Quad.OUT)
									.target(title.getOriginY()))
							.start(manager);
			
			gameStatus = Game.BACK_OUTRO;
			break;
		}
		case BACK_OUTRO:
			drawBoard();
			
			if(tl!=null && tl.isFinished())
				goHome();
			break;
		case REPLAY:
			// The bounce is stopped so it cannot keep animating a circle from the discarded board.
			drawBoard();

			if (pref.getBoolean("sound", true)) {
				backOrAgain.play();
			}
			if(bounchingBall!=null)
				bounchingBall.kill();
			bounchingBall = null;
			Tween.registerAccessor(Button.class, new AlphaAccessor());
			
			tl = nMaze.pushToBottom(this);
			// Each button fades out and back in over 1 s in its own sequence, while the balls drop
			// in parallel.
			Timeline.createParallel()
			.beginSequence()
			.push(Tween.to(againButton, AlphaAccessor.ALPHA, .5f)
					.ease(Quad.OUT)
					.target(0f))
					.push(Tween.to(againButton, AlphaAccessor.ALPHA, .5f)
							.ease(Quad.OUT)
							.target(1f))
							.end()
							.beginSequence()
							.push(Tween.to(backButton, AlphaAccessor.ALPHA, .5f)
									.ease(Quad.OUT)
									.target(0f))
									.push(Tween.to(backButton, AlphaAccessor.ALPHA, .5f)
											.ease(Quad.OUT)
											.target(1f))
											.end()
							.start(manager);
			
			gameStatus = Game.REPLAY_OUTRO;
			break;
		case REPLAY_OUTRO:
			// The model is rebuilt only after the drop finishes, so the old circles stay visible
			// until then; the new board starts transparent for INTRO_REPLAY to fade in.
			if(tl!=null && tl.isFinished()){
				generateMaze();
				linkMazeToTexture();
				nMaze.setAlpha(0f);
				gameStatus = Game.INTRO_REPLAY;
			}
			drawBoard();
			
			break;
		}

		// On the failure screen there is no board to animate, so the screen goes home at once; in
		// any other state, including an outro already running, the back key restarts the BACK
		// sequence.
		if (Gdx.input.isCatchBackKey() && Gdx.input.isKeyJustPressed(Keys.BACK)) {
			if(gameStatus == Game.LOOSING)
				goHome();
			else
				gameStatus = Game.BACK;
		}
		
		if (Gdx.input.justTouched()) {
			int mouseX = Gdx.input.getX();
			// Touch Y counts from the top and drawing Y from the bottom; with a height of 1920, a
			// touch at y=100 becomes 1820.
			int mouseY = worldHeight - Gdx.input.getY();
			if (backButton.isClicked(mouseX, mouseY)) {
				backButton.doAction();
			}
			if (againButton.isClicked(mouseX, mouseY)) {
				againButton.doAction();
			}
			// The end-tutorial button only has valid bounds in STEP3.
			if (gameStatus == Game.STEP3 && endTutorialButton.isClicked(mouseX, mouseY)) {
				endTutorialButton.doAction();
			}
		}
		manager.update(delta); 
	}

	
	
	@Override
	public void dispose() {

		// Frees only the textures and sounds this screen created in its constructor.
		for(Texture t: numberTextures)
			t.dispose();

		again.dispose();
		back.dispose();
		tutorial.dispose();
		failureTexture.dispose();
		fail.dispose();
		win.dispose();
		swap.dispose();
		wrong.dispose();
		backOrAgain.dispose();

	}

	@Override
	public void resize(int width, int height) {
		// Resizing recomputes spacing and rebuilds the circles at the new positions from model,
		// which first takes the numbers on the board, so the player's moves stay.
		camera.setToOrtho(false, Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
		calculateDimensions();
		// getCircle takes (column, row) while model is [row][column]; empty cells become 0.
		for (int x = 0; x < nMaze.getCols(); x++)
			for (int y = 0; y < nMaze.getRows(); y++)
				model[y][x] = nMaze.getCircle(x, y) != null ? nMaze.getCircle(x, y).getNumber() : 0;
		linkMazeToTexture();
	}



	@Override
	public void pause() {
		super.pause();

		// Each ball is stored as "col-row-number"
		ArrayList<String> balls = new ArrayList<String>();
		Json json = new Json();
		for(int y = 0; y<nMaze.getRows(); y++){
			for(int x = 0; x<nMaze.getCols(); x++){
				Circle c = nMaze.getCircle(x, y);
				if(c!=null){
					balls.add(x+"-"+y+"-"+c.getNumber());
				}
			}
		}
		
		// Only level 1 records which tutorial step was active.
		if(currentLevel==1){
			bounchingBall = null;
			switch(gameStatus){
			case STEP1:
				pref.putInteger("tutorialStep", 1);
				break;
			case STEP2:
				pref.putInteger("tutorialStep", 2);
				break;
			case STEP3:
				pref.putInteger("tutorialStep", 3);
				break;
			default:
					break;
			}
		}

		// The flush makes the level and board survive if the process is stopped while paused.
		pref.putInteger("currentLevel", currentLevel);
		pref.putString("level", json.toJson(balls,ArrayList.class, String.class));

		pref.flush();
	}

	@Override
	public void resume() {
		super.resume();
		String level = pref.getString("level");
		currentLevel = pref.getInteger("currentLevel");
		Json json = new Json();
		ArrayList<String> balls = json.fromJson(ArrayList.class, String.class, String.valueOf(level));
		
		
		// Level 1 rebuilds the fixed tutorial board and replays its intro. Other levels write each
		// saved entry back into model; for example, "2-4-7" puts 7 at row 4, column 2.
		if(currentLevel==1)
			generateMaze();
		else {
			for (int i = 0; i < balls.size(); i++) {
				String values = balls.get(i);

				int row = Integer.valueOf(values.split("-")[1]);
				int col = Integer.valueOf(values.split("-")[0]);
				int value = Integer.valueOf(values.split("-")[2]);
				model[row][col] = value;
			}
		}

		linkMazeToTexture();

		if(currentLevel ==1){
			gameStatus = Game.INTRO;
		} else
			gameStatus = Game.PLAYING;
		
		// The saved keys are removed once the board has been restored.
		pref.remove("level");
		pref.remove("currentLevel");
		pref.remove("tutorialStep");
		pref.flush();

	}

	private void calculateDimensions() {
		worldWidth = Gdx.graphics.getWidth();
		worldHeight = Gdx.graphics.getHeight(); 

		// Pixels kept free at the bottom of the screen.
		int advBottomSpace = 120;

		// Vertical gap: free height minus 8 rows of sprites, shared over 9 gaps, then limited to
		// the range 0 to half a sprite. For a height of 1920 with 120-pixel sprites:
		// (1920-120-960)/9 = 93, clamped to 60.
		vPadding = MathUtils
				.ceilPositive((worldHeight - advBottomSpace - numberSpriteHeight
						* (colCircles + 3)) / (colCircles + 4));
		vPadding = MathUtils.clamp(vPadding, 0, numberSpriteHeight / 2);

		// Horizontal gap: width minus 5 sprites over 6 gaps; for a width of 1080: (1080-600)/6 =
		// 80, clamped to 60.
		hPadding = MathUtils
				.ceilPositive((worldWidth - numberSpriteWidth * colCircles)
						/ (colCircles + 1));
		hPadding = MathUtils.clamp(hPadding, 0, numberSpriteWidth / 2);

		// Both gaps take the smaller value, so the grid spacing is the same in both directions.
		if (hPadding > vPadding) {
			hPadding = vPadding;
		} else {
			vPadding = hPadding;
		}

		// Centres the grid: one gap plus half the width left over after 5 sprites and 6 gaps. With
		// the numbers above: 60 + (1080-960)/2 = 120, which gives a tutorial text width of 840.
		lMargin = MathUtils.ceilPositive(hPadding
				+ (worldWidth - (hPadding * (colCircles + 1) + numberSpriteWidth
				* colCircles)) / 2);

		tutorialWidth = worldWidth - lMargin * 2;
	}

	private void loadNumberTextures() {
		// Files 01 to 09, then 10 and 11, go to indices 0 to 10. A ball numbered n uses index n-1,
		// and index 10 is the extra layer drawn under moving balls.
		numberTextures = new Texture[11];
		String basePath = ballsBasePath+"game/balls/";
		if(config.isBlackBackground())
			basePath +="black/";
		else
			basePath += "white/";
		for (int i = 1; i <= 11; i++) {
			if (i < 10) {
				numberTextures[i - 1] = new Texture(Gdx.files.internal(basePath+"0"
						+ i + ".png"));
			} else {
				numberTextures[i - 1] = new Texture(
						Gdx.files.internal(basePath + i + ".png"));
			}
		}

	}

	private void generateMaze() {

		// The tutorial board is 8 rows by 5 columns, with three balls on row 4. Other levels come
		// from livelli.json at index level-1.
		if(currentLevel ==1){
			model = new int[colCircles+3][colCircles];
			model[4][1] = 3;
			model[4][2] = 2;
			model[4][3] = 2;

		} else {
			model = MazeFactory.modelFromJson(Gdx.files.internal("livelli.json"), currentLevel-1);
		}

	}

	private Maze linkMazeToTexture() {
		// Sized [columns][rows] from the row-major model.
		mazeModel = new Circle[model[0].length][model.length];

		float x = lMargin;
		// Layout starts at the top row, just below the heading band and one gap down. With a
		// height of 1920, a heading of 144, a gap of 60 and a sprite of 120, the first row sits at
		// y = 1596 and the next at 1416.
		float y = worldHeight - tHeading - vPadding - numberSpriteHeight;

		for (int i = 0; i < model.length; i++) {
			for (int j = 0; j < model[0].length; j++) {
				if (model[i][j] != 0) {
					Vector2 position = new Vector2(x, y);
					// Each circle keeps its grid cell as {column, row} along with its pixel
					// position.
					Circle c = new Circle(model[i][j], position, new int[] {j, i}, numberSpriteWidth, numberSpriteHeight);

					mazeModel[j][i] = c;

				} else {
					mazeModel[j][i] = null;
				}
				x += numberSpriteWidth + hPadding;
			}
			x = lMargin;
			y -= numberSpriteHeight + vPadding;
		}
		// Replaces the static maze each time it is called, so resize, replay and a new level all
		// build a fresh Maze.
		nMaze = new Maze(mazeModel);
		return nMaze;
	}


	private void setupCamera() {
		// The viewport matches the screen in pixels; resize resets it with setToOrtho.
		camera = new OrthographicCamera(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
	}


	private void drawTutorialStep(int step) throws RuntimeException{
		// This local gap, half a sprite high, shadows the grid padding and separates the tutorial
		// text from circle (1,4).
		int vPadding = MathUtils.ceil(numberSpriteHeight/2);
		if (!game.batch.isDrawing()) {
			throw new RuntimeException("Can't draw tutorial, the batch manager is not drawing.");
		} 
		// Text is wrapped and centred within tutorialWidth. Its Y is the top of the text, so the
		// upper line is raised by its own height to end just above the circle.
		baseFontGlyphLayout.setText(game.font, game.languageBundle.get("tutorial"+step+"t"), game.font.getColor(), tutorialWidth, Align.center, true);
		game.font.draw(game.batch, baseFontGlyphLayout, MathUtils.ceil((worldWidth-tutorialWidth)/2), MathUtils.ceil(nMaze.getCircle(1, 4).getCenter().y+nMaze.getCircle(1, 4).getHeight()/2f+baseFontGlyphLayout.height+vPadding));

		drawMaze();

		// Reuses the same layout object, so STEP3 later reads the height of this lower text when
		// placing the end-tutorial button.
		baseFontGlyphLayout.setText(game.font, game.languageBundle.get("tutorial"+step+"b"), game.font.getColor(), tutorialWidth, Align.center, true);
		game.font.draw(game.batch, baseFontGlyphLayout, MathUtils.ceil((worldWidth-tutorialWidth)/2), MathUtils.ceil(nMaze.getCircle(1, 4).getCenter().y-nMaze.getCircle(1, 4).getHeight()/2f-vPadding));
	}

	private void drawMaze(){

		// The maze's alpha tints every ball, which is how its fade-in works. The colour is reset
		// afterwards so that text and buttons stay opaque.
		batch.setColor(1f, 1f, 1f, nMaze.getAlpha());
		
		for (int x = 0; x < nMaze.getCols(); x++) {
			for (int y = 0; y < nMaze.getRows(); y++) {
				Circle c = nMaze.getCircle(x, y);
				if (c != null) {
					if(c.isMoving()){
						batch.draw(numberTextures[10], c.getX(), c.getY(),numberSpriteWidth, numberSpriteHeight,0, 0, numberSpriteWidth, numberSpriteHeight, false, false);
					}
					batch.draw(numberTextures[c.getNumber()-1], c.getX(), c.getY(),numberSpriteWidth, numberSpriteHeight,0, 0, numberSpriteWidth, numberSpriteHeight, false, false);
				}
			}
		}
		batch.setColor(1f, 1f, 1f, 1f);
	}
	 
	private void showFailure() {

		String levelFailed = game.languageBundle.get("failed");
		// The value 1 is Align.center, so the message is centred across the panel width.
		failureFontGlyphLayout.setText(game.failureFont, levelFailed, game.failureFont.getColor(), failureCanvasWidth , 1, true);
		
		game.batch.begin();

		
		title.draw();
		game.batch.draw(failureTexture, (worldWidth - failureCanvasWidth) / 2,
				(worldHeight - failureCanvasHeight) / 2, 0, 0,
				failureCanvasWidth, failureCanvasHeight);

		game.failureFont.draw(game.batch, failureFontGlyphLayout, (worldWidth-failureCanvasWidth)/2, (int)(worldHeight+failureCanvasHeight/3+game.failureFont.getCapHeight())/2);
		
		
		game.batch.end();
			
		if (Gdx.input.justTouched()) {
			int mouseX = Gdx.input.getX();
			int mouseY = worldHeight - Gdx.input.getY();
			
			// Taps inside the lower third of the panel are split in half. For a 1080 x 1920 screen
			// with a 413-pixel panel, x from 334 to 540 and y from 754 to 891 goes home, while the
			// matching right half replays the level.
			if (mouseX > worldWidth / 2 - failureCanvasWidth / 2
					&& mouseX < worldWidth / 2 && mouseY > worldHeight / 2
							- failureCanvasHeight / 2
					&& mouseY < worldHeight / 2 - failureCanvasHeight / 2
							+ failureCanvasHeight / 3) {
				goHome();

			}

			if (mouseX > worldWidth / 2 && mouseX < worldWidth / 2 + failureCanvasWidth / 2
					&& mouseY > worldHeight / 2 - failureCanvasHeight / 2
					&& mouseY < worldHeight / 2 - failureCanvasHeight / 2
							+ failureCanvasHeight / 3) {
				goLevel(currentLevel);

			}
		}

	}
	
	private void drawBoard(){

		// Draws the maze first, so the title and buttons appear on top of it.
		batch.begin();

		batch.setProjectionMatrix(camera.combined);
		
		
		drawMaze();
		
		title.draw();

		drawTheButton(againButton);
		
		drawTheButton(backButton);		
		
		batch.end();

	}
	
	/**
	 * The caller must have begun the batch; the button's alpha drives its fade tweens, and the
	 * colour is reset so later draws are opaque.
	 */
	private void drawTheButton(ButtonInterface button) throws RuntimeException {
		if (!batch.isDrawing()) {
			throw new RuntimeException("Can't draw button, the batch manager is not drawing.");
		} 
		
		batch.setColor(1f, 1f, 1f, button.getAlpha());
		game.batch.draw(button.getTexture(), button.getPosition()[0], button.getPosition()[1], 0, 0,
				button.getSizes()[0],button.getSizes()[1]);
		batch.setColor(1f, 1f, 1f, 1f);
	}
	
	private void goHome(){
		// Home always restarts from level 1 through the config. The screen disposes its own assets
		// after switching.
		config.setLevel(1);
		game.setScreen(new Home(game,  config));
		dispose();
	}

	private void goLevel(int level){
		config.setLevel(level);
		currentLevel = level;
		// The buttons were faded to 0 when the level was lost, so they are made opaque again
		// before the intro.
		againButton.setAlpha(1f);
		backButton.setAlpha(1f);
		
		generateMaze();
		linkMazeToTexture();
		gameStatus = Game.INTRO;
	}
	
	
	

	private void setupSplash(){
		gameStatus = Game.SPLASH;
		// Level 1 skips the number splash.
		if(currentLevel==1){
			gameStatus = Game.INTRO;
		}else {

			Tween.registerAccessor(TextWidget.class, new PositionAccessor());

			String level = String.valueOf(currentLevel);
			number = new TextWidget();

			number.setText(level);
			splashFontGlyphLayout.setText(game.splashFont, level);
			// The level number starts just below the bottom edge. Because text Y is its top, the
			// first tween's target of half the screen plus half the text height centres it. It
			// holds for 0.25 s, leaves above the top, and the completion callback then starts
			// INTRO.
			number.setY(MathUtils.ceil(-splashFontGlyphLayout.height));
			number.setX(MathUtils.ceil((worldWidth-splashFontGlyphLayout.width)/2f));
			number.setFont(game.splashFont);
			number.setSpriteBatch(game.batch);


			Timeline.createSequence().push(Tween.to(number, PositionAccessor.POSITION_Y, .5f)
					.target(worldHeight/2+splashFontGlyphLayout.height/2f)
					.ease(Cubic.OUT))
					.pushPause(.25f)
					.push(Tween.to(number, PositionAccessor.POSITION_Y, .5f)
							.target(worldHeight+splashFontGlyphLayout.height*2f)
							.ease(Cubic.IN)).setCallback(new TweenCallback(){

								@Override
								public void onEvent(int type,
										BaseTween<?> source) {
									if(type == TweenCallback.COMPLETE){
										gameStatus = Game.INTRO;
									}
								}
							})


							.start(manager);
		}
	}
}
