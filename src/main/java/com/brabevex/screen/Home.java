package com.brabevex.screen;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.equations.Quad;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.brabevex.animation.AlphaAccessor;
import com.brabevex.animation.MenuLevelAccessor;
import com.brabevex.animation.PositionAccessor;
import com.brabevex.game.CircleGame;
import com.brabevex.game.CircleGameConfig;
import com.brabevex.game.Main;
import com.brabevex.input.LevelMenuGestureListener;
import com.brabevex.model.Button;
import com.brabevex.model.ButtonInterface;
import com.brabevex.model.TextWidget;
import com.brabevex.model.ToggleButton;
import com.brabevex.model.UIAction;
import com.brabevex.model.VerticalMenu;

/**
 *
 * Implements a {@link Screen} that represents the Home Menu giving access
 * to other parts of the game. In the main GUI of this screen there is a
 * group of buttons on the bottom and a list of buttons that shows the various
 * levels of the game.
 * <p>
 * Actually this screen can display these other {@link Screen}:
 * <ol>
 * <li>CircleGame: an instance of the game</li>
 * </ol>
 * </p>
 */
public class Home implements Screen {

    public static enum HomeStatus {
        INTRO, LEVEL_SELECT
    }

    private HomeStatus status = HomeStatus.INTRO;

    GlyphLayout splashFontGlyphLayout;

    /**
     * <p>
     * An {@link Array} that has references to buttons.
     * </p>
     * <p>
     * This array is used to keep trace of the current button displayed and the
     * other button not displayed.
     * </p>
     */
    Array<ButtonInterface> buttons = new Array<ButtonInterface>();


    /**
     * An {@link Array} of all the textures of the menu.
     * <p>
     * The images of this array are loaded at the time of the instantiation of
     * this class and are used by the various button
     * </p>
     * <p>
     * The images are sorted as follows:
     * </p>
     * <ol>
     * <li>nine icons for the black background</li>
     * <li>nine icons for the white background</li>
     * </ol>
     */
    Array<Texture> menuTextures = new Array<Texture>();
    /**
     * A Reference to the buttons of the main menu in the order they are drawn
     */
    final Button store = new Button(), score = new Button(),
            question = new Button(), configuration = new Button(),
            light = new Button();


    /**
     * A reference to the buttons of the configuration submenu
     */
    final Button adsOff = new Button();
    final Button purchase = new Button();
    final ToggleButton toggleSound = new ToggleButton();
    /**
     * An array of level choice buttons
     */
    Array<Button> levelButtons = new Array<Button>();
    /**
     * An array of textures for the background balls of the menu
     * <p>
     * The images for the level buttons are sorted in such a way:
     * </p>
     * <ol>
     * <li>thirteen balls for the black background</li>
     * <li>thirteen balls for the white background</li>
     * </ol>
     */
    Array<Texture> levelTextures = new Array<Texture>(26);
    /**
     * An array of textures for the separator lines between levels of the menu
     * <p>
     * The images for the lines have the joint of the circles so can be drawn
     * adjacent to each other to create a continuous line. The first eleven
     * are for the black background, the following eleven for the white one
     * </p>
     */
    Array<Texture> linesTextures = new Array<Texture>(11);

    /**
     * An {@link Array} for the Solid Shadow at the top of the HUD
     * <p>
     * The first value is the black shadow, the second one is the white shadow
     * </p>
     */
    Array<Texture> sfumaturaTop = new Array<Texture>(2);

    /**
     * An {@link Array} for the Solid Shadow at the bottom of the HUD
     * <p>
     * The first value is the black shadow, the second one is the white shadow
     * </p>
     */
    Array<Texture> sfumaturaBottom = new Array<Texture>(2);

    /**
     * The margin top from the phone for the drawing of the menu buttons
     */
    private final int menuVerticalPadding = 40;
    /**
     * The margin top form a visual separator for the drawing of the bottom
     * button of the menu
     */
    private final int subMenuVerticalPadding = 20;
    /**
     * The height of the visible area of the levels menu between the two solid
     * shadows
     */
    private final int shadowDistance = MathUtils.ceil(Gdx.graphics
            .getHeight() * 0.6f);
    /**
     * The distance of the title from the top of the screen
     */
    private final int titleMarginTop = MathUtils.ceil(Gdx.graphics.getHeight()
            * 0.2f / 2);

    private TextWidget title;

    /**
     * The distance of the menu buttons from the bottom of the screen
     */
    private final int bottomVerticalMargin = MathUtils.ceil(Gdx.graphics
            .getHeight() * 0.2f / 2);
    /**
     * The shadow margin from the bottom, this value manages the position from
     * the bottom of the solid shadow
     */
    private final int shadowBottomMargin = MathUtils.ceil(Gdx.graphics
            .getHeight() * 0.2f);
    /**
     * The width of the solid shadow
     */
    private final int shadowWidth = Gdx.graphics.getWidth();
    private final int shadowHeight = 40;
    /**
     * The base path for the graphics assets
     */
    private String screenAssetsBasePath = "640x960";
    /**
     * The base path for the graphics
     */
    private String basePath = "graphics/";
    private int lineTextureHeight;
    private int lineTextureWidth;
    private int menuButtonWidth;
    private int verticalMenuButtonWidth;
    private int workInProgressWidthHeight;
    private int lockTextureWidth;
    private int menuHorizontalPadding;
    int lMargin;

    Color backgroundColor;

    CircleGameConfig config;
    Main game;
    private boolean workInProgress;

    int x, y;
    OrthographicCamera camera;
    GlyphLayout failureFontGlyphLayout, homeFontGlyphLayout,
            levelFontGlyphLayout, baseFontGlyphLayout;
    Button btn;

    private Color white = new Color(0.953f, 0.957f, 0.969f, 1f);
    private Color black = new Color(0.408f, 0.408f, 0.443f, 1f);
    VerticalMenu menu;
    private Array<Texture> lockLevels;
    Texture workInProgressTxt;
    Array<Texture> workInProgressTexture = new Array<Texture>(2);

    private Timeline menuTimeline;
    private Sound wrong;
    Sound selectLevel;
    Sound click;

    private final int worldHeight = Gdx.graphics.getHeight();
    private final int worldWidth = Gdx.graphics.getWidth();

    private void configureMenu() {
        Tween.registerAccessor(Button.class, new PositionAccessor());
        Tween.registerAccessor(ToggleButton.class, new PositionAccessor());

        // The main buttons start below the screen, at negative y, and are slid up to
        // bottomVerticalMargin by menuTimeline.
        store.setBounds(lMargin, -bottomVerticalMargin * 2, menuButtonWidth,
                menuButtonWidth);
        score.setBounds(lMargin + menuButtonWidth + menuHorizontalPadding,
                -bottomVerticalMargin * 2, menuButtonWidth, menuButtonWidth);
        question.setBounds(lMargin + menuButtonWidth * 2
                + menuHorizontalPadding * 2, -bottomVerticalMargin * 2, menuButtonWidth, menuButtonWidth);
        configuration.setBounds(lMargin + menuButtonWidth * 3
                + menuHorizontalPadding * 3, -bottomVerticalMargin * 2, menuButtonWidth, menuButtonWidth);

        // light switch button
        light.setBounds(
                lMargin + menuButtonWidth * 3 + menuHorizontalPadding * 3,
                bottomVerticalMargin + menuButtonWidth + 40 + menuButtonWidth
                        + 20, menuButtonWidth, menuButtonWidth);
        light.setAlpha(0f);
        // this is on the upper row of the submenus
        adsOff.setBounds(
                lMargin,
                bottomVerticalMargin + menuButtonWidth + 40 + menuButtonWidth
                        + 20, menuButtonWidth, menuButtonWidth);
        adsOff.setAlpha(0f);
        // this is on the lower row of the submenus
        toggleSound.setBounds(
                lMargin + menuButtonWidth * 3 + menuHorizontalPadding * 3,
                bottomVerticalMargin + menuButtonWidth + 40, menuButtonWidth,
                menuButtonWidth);
        toggleSound.setAlpha(0f);
        // this is on the lower row of the submenus
        purchase.setBounds(lMargin,
                bottomVerticalMargin + menuButtonWidth + 40, menuButtonWidth,
                menuButtonWidth);
        purchase.setAlpha(0f);

        // Add the created instances to an array for easy management
        buttons.add(store);
        buttons.add(score);
        buttons.add(question);
        buttons.add(configuration);
        buttons.add(light);
        buttons.add(adsOff);
        buttons.add(toggleSound);
        buttons.add(purchase);

        // These four slides run in parallel. The timeline is started only in render, together with
        // the title and menu tweens.
        menuTimeline = Timeline
                .createParallel()
                .push(Tween.to(store, PositionAccessor.POSITION_Y, 0.5f).ease(Quad.OUT)
                        .target(bottomVerticalMargin));
        menuTimeline.push(Tween.to(score, PositionAccessor.POSITION_Y, 0.5f).ease(Quad.OUT)
                .target(bottomVerticalMargin));
        menuTimeline.push(Tween.to(question, PositionAccessor.POSITION_Y, 0.5f).ease(Quad.OUT)
                .target(bottomVerticalMargin));
        menuTimeline.push(Tween.to(configuration, PositionAccessor.POSITION_Y, 0.5f).ease(Quad.OUT)
                .target(bottomVerticalMargin));

        /*
         * Add the action to the created instances, the action to trigger is
         * comprehended by game the class implementation
         */
        store.setAction(new UIAction() {

            @Override
            public void exec() {
                // The accessor for Button is swapped from PositionAccessor to AlphaAccessor before
                // building the fade tweens. Registration is per class, so it stays swapped for
                // later Button tweens.
                Tween.registerAccessor(Button.class, new AlphaAccessor());
                Timeline tl = Timeline.createParallel();
                //does the user wants the sound?
                if (game.preferences.getBoolean("sound", true)) {
                    click.play();
                }
                if (adsOff.getAlpha() > 0) {
                    tl.push(Tween.to(adsOff, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(0));
                } else {
                    tl.push(Tween.to(adsOff, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(1));
                }
                if (purchase.getAlpha() > 0) {
                    tl.push(Tween.to(purchase, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(0));
                } else {
                    tl.push(Tween.to(purchase, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(1));
                }
                tl.start(game.manager);

            }
        });

        score.setAction(new UIAction() {

            @Override
            public void exec() {
                game.analytics.trackEvent("Button", "Game Center");
                game.analytics.openLeaderboard();

                if (game.preferences.getBoolean("sound", true)) {
                    click.play();
                }
            }
        });

        question.setAction(new UIAction() {

            @Override
            public void exec() {
                game.analytics.trackEvent("Button", "Game Just 11");
                game.analytics.openPromoGame(0);

                if (game.preferences.getBoolean("sound", true)) {
                    click.play();
                }

            }
        });

        configuration.setAction(new UIAction() {

            @Override
            public void exec() {
                // ToggleButton and Button are registered separately. Both must use AlphaAccessor
                // before toggleSound and light are faded.
                Tween.registerAccessor(ToggleButton.class, new AlphaAccessor());
                Tween.registerAccessor(Button.class, new AlphaAccessor());


                Timeline tl = Timeline.createParallel();
                if (game.preferences.getBoolean("sound", true)) {
                    click.play();
                }
                // Toggle the visibility of the configuration submenu
                if (toggleSound.getAlpha() > 0) {
                    tl.push(Tween.to(toggleSound, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(0));
                } else {
                    tl.push(Tween.to(toggleSound, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(1));
                }
                if (light.getAlpha() > 0) {
                    tl.push(Tween.to(light, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(0));
                } else {
                    tl.push(Tween.to(light, AlphaAccessor.ALPHA, 0.5f).ease(Quad.OUT).target(1));
                }
                tl.start(game.manager);
            }
        });

        light.setAction(new UIAction() {

            @Override
            public void exec() {
                // The button stays clickable while faded out, so this check makes the action do
                // nothing when the button is not visible.
                if (light.getAlpha() > 0f) {
                    if (game.preferences.getBoolean("sound", true)) {
                        click.play();
                    }
                    // The config is flipped first, and the branches below read the new value.
                    // menu.switchLight and linkTextureToMenuButtons must follow so the level menu
                    // and the button textures match the new mode.
                    config.setBlackBackground(!config.isBlackBackground());
                    if (config.isBlackBackground()) {
                        game.analytics.trackEvent("Button", "Color black");
                        backgroundColor = Color.BLACK;
                        game.font.setColor(white);
                        game.failureFont.setColor(white);
                        game.homeFont.setColor(white);
                        game.levelFont.setColor(white);
                        game.splashFont.setColor(white);
                        workInProgressTxt = workInProgressTexture.get(0);
                    } else {
                        game.analytics.trackEvent("Button", "Color white");
                        backgroundColor = white;
                        game.font.setColor(black);
                        game.failureFont.setColor(black);
                        game.homeFont.setColor(black);
                        game.levelFont.setColor(black);
                        game.splashFont.setColor(black);
                        workInProgressTxt = workInProgressTexture.get(1);
                    }
                    menu.switchLight();
                    linkTextureToMenuButtons();
                }
            }

        });

        adsOff.setAction(new UIAction() {

            @Override
            public void exec() {
                game.analytics.trackEvent("IAP", "Ads Removed");
                game.analytics.purchaseRemoveAds();

                // Only the click sound depends on visibility. The tracking and purchase calls
                // above run on every trigger.
                if (game.preferences.getBoolean("sound", true) && adsOff.getAlpha() > 0f) {
                    click.play();
                }


            }
        });

        toggleSound.setAction(new UIAction() {

            @Override
            public void exec() {
                // This only works while the submenu is visible. The stored flag is inverted and
                // flushed so it persists. A missing key counts as sound on.
                if (toggleSound.getAlpha() > 0f) {

                    game.preferences.putBoolean("sound",
                            !game.preferences.getBoolean("sound", true));
                    game.preferences.flush();
                    game.analytics.trackEvent("Button", "Sound On");

                    if (game.preferences.getBoolean("sound")) {
                        click.play();
                    }
                }

            }
        });

        toggleSound.setOffAction(new UIAction() {

            @Override
            public void exec() {
                // This is the same inversion as the ON action; both actions flip the stored value.
                if (toggleSound.getAlpha() > 0f) {
                    game.preferences.putBoolean("sound",
                            !game.preferences.getBoolean("sound", true));
                    game.preferences.flush();
                    game.analytics.trackEvent("Button", "Sound Off");
                    if (game.preferences.getBoolean("sound")) {
                        click.play();
                    }
                }

            }
        });

        purchase.setAction(new UIAction() {

            @Override
            public void exec() {
                game.analytics.trackEvent("Button", "Restore");
                game.analytics.restorePurchases();

                if (game.preferences.getBoolean("sound", true)) {
                    click.play();
                }
            }
        });
    }

    /**
     * Level buttons are built in this order: level 1, then 2 through maxLevels, then one trailing
     * work-in-progress button. That gives maxLevels + 1 buttons when maxLevels is at least 1. If
     * maxLevels is below 2, only level 1 and the trailing button exist.
     */
    private void configureVerticalMenu() {
        //level 1 always is unlocked
        btn = new Button();
        btn.setAction(new UIAction() {
            @Override
            public void exec() {
                if (game.preferences.getBoolean("sound", true)) {
                    selectLevel.play();
                }

                // Level 1 always starts a game, whatever unlockedLevel holds.
                config.setLevel(1);
                game.setScreen(new CircleGame(game, config));
                // Starting a game disposes this screen, so Home cannot be shown again and a new
                // instance must be created.
                Home.this.dispose();
            }
        });
        //Create all the other levels
        levelButtons.add(btn);
        // The unlock state is read once at construction. Levels unlocked later only become
        // playable in a new Home.
        for (int i = 2; i <= game.preferences.getInteger("maxLevels"); i++) {


            btn = new Button();
            if (i <= game.preferences.getInteger("unlockedLevel")) {
                // The level is handed to UIAction and read back with getLevel. The loop variable i
                // is not effectively final, so the anonymous class cannot capture it.
                btn.setAction(new UIAction(i) {
                    @Override
                    public void exec() {
                        if (game.preferences.getBoolean("sound", true)) {
                            selectLevel.play();
                        }

                        config.setLevel(getLevel());
                        game.setScreen(new CircleGame(game, config));
                        Home.this.dispose();
                    }
                });
            } else {
                btn.setAction(new UIAction(i) {
                    @Override
                    public void exec() {
                        if (game.preferences.getBoolean("sound", true)) {
                            wrong.play();
                        }
                        // show that this level is locked
                        menu.lockedLevel(getLevel());
                    }
                });
            }
            
            levelButtons.add(btn);


        }
        // This trailing entry only raises the work-in-progress flag, which render then displays.
        btn = new Button();
        btn.setAction(new UIAction() {
            @Override
            public void exec() {
                workInProgress = true;
            }
        });
        levelButtons.add(btn);
    }

    /**
     * A game public constructor. Create the menu buttons using the supplied
     * general instance and the actual configuration. The configuration is used
     * to set the light mode
     *
     * @param game   the reference to the game
     * @param config the game configuration
     */
    public Home(Main game, CircleGameConfig config) {
        /*
         * Calculates the sizes depending on the density of the display, since
         * the textures are calculated mainly on the dpi
         */
        float density = Gdx.graphics.getDensity();
        // The density buckets select both the asset folder and the pixel sizes. For example,
        // density 2.0 falls in xhdpi, giving 96 px menu buttons and 48 px padding.
        if (density < 1.25) {
            basePath += "mdpi/";
            lineTextureHeight = 13;
            lineTextureWidth = 2;
            menuButtonWidth = 32;
            verticalMenuButtonWidth = 39;
            workInProgressWidthHeight = 138;
            lockTextureWidth = 30;
        } else if (density < 1.75) {
            basePath += "hdpi/";
            lineTextureHeight = 25;
            lineTextureWidth = 3;
            menuButtonWidth = 64;
            verticalMenuButtonWidth = 78;
            workInProgressWidthHeight = 275;
            lockTextureWidth = 60;
        } else if (density < 2.25) {
            basePath += "xhdpi/";
            lineTextureHeight = 38;
            lineTextureWidth = 5;
            menuButtonWidth = 96;
            verticalMenuButtonWidth = 116;
            workInProgressWidthHeight = 413;
            lockTextureWidth = 90;
        } else {
            basePath += "xxhdpi/";
            lineTextureHeight = 50;
            lineTextureWidth = 6;
            menuButtonWidth = 128;
            verticalMenuButtonWidth = 155;
            workInProgressWidthHeight = 550;
            lockTextureWidth = 120;
        }

        menuHorizontalPadding = menuButtonWidth / 2;

        // Center the row of the menu buttons horizontally
        lMargin = MathUtils.ceil((Gdx.graphics.getWidth() - menuButtonWidth
                * 4 - menuHorizontalPadding * 3) / 2);

        this.game = game;
        this.config = config;
        Gdx.input.setCatchBackKey(true);

        workInProgressTexture.add(new Texture(Gdx.files.internal(basePath
                + "menu/actions/black/wp.png")));
        workInProgressTexture.add(new Texture(Gdx.files.internal(basePath
                + "menu/actions/white/wp.png")));
        // Set the background and font colors to match the configured light mode
        if (config.isBlackBackground()) {
            // These colors must match the ones set in the light action. The constructor and that
            // action both choose them from isBlackBackground.
            backgroundColor = Color.BLACK;
            game.font.setColor(white);
            game.levelFont.setColor(white);
            game.failureFont.setColor(white);
            game.homeFont.setColor(white);
            game.splashFont.setColor(white);
            workInProgressTxt = workInProgressTexture.get(0);
        } else {
            backgroundColor = white;
            game.font.setColor(black);
            game.levelFont.setColor(black);
            game.failureFont.setColor(black);
            game.homeFont.setColor(black);
            game.splashFont.setColor(black);
            workInProgressTxt = workInProgressTexture.get(1);
        }

        lockLevels = new Array<Texture>(2);
        lockLevels.add(new Texture(Gdx.files.internal(basePath
                + "menu/balls/black/lock.png")));
        lockLevels.add(new Texture(Gdx.files.internal(basePath
                + "menu/balls/white/lock.png")));

        sfumaturaTop
                .add(new Texture(Gdx.files.internal("ANDROID"
                        + "/" + screenAssetsBasePath
                        + "/screens/home/black/sfumatura-1.png")));
        sfumaturaBottom
                .add(new Texture(Gdx.files.internal("ANDROID"
                        + "/" + screenAssetsBasePath
                        + "/screens/home/black/sfumatura-2.png")));

        sfumaturaTop
                .add(new Texture(Gdx.files.internal("ANDROID"
                        + "/" + screenAssetsBasePath
                        + "/screens/home/white/sfumatura-1.png")));
        sfumaturaBottom
                .add(new Texture(Gdx.files.internal("ANDROID"
                        + "/" + screenAssetsBasePath
                        + "/screens/home/white/sfumatura-2.png")));
        wrong = Gdx.audio.newSound(Gdx.files.internal("ANDROID" + "/"
                + "suoni/3bis.wav"));
        configureMenu();
        loadMenuTextures();
        linkTextureToMenuButtons();

        // Assign the global array the created buttons
        configureVerticalMenu();
        loadLevelMenuTextures();

        menu = new VerticalMenu(levelButtons, linesTextures, levelTextures,
                new int[]{0, shadowBottomMargin}, new int[]{
                Gdx.graphics.getWidth(), shadowDistance},
                verticalMenuButtonWidth, lineTextureWidth, lineTextureHeight,
                lockTextureWidth, lockLevels);
        // switchLight is called here only for white mode, the same call the light action makes on
        // each change, so the menu follows config from the start.
        if (!config.isBlackBackground()) {
            menu.switchLight();
        }
        menu.setTween(game.manager);

        camera = new OrthographicCamera();
        camera.setToOrtho(false, worldWidth, worldHeight);

        // Initiate the Glyph Layouts
        GlyphLayout homeFontGlyphLayout = new GlyphLayout(game.homeFont, "nr.01");


        // Instantiate a title label
        title = new TextWidget();
        title.setText("nr.01");
        title.setFont(game.homeFont);
        title.setSpriteBatch(game.batch);
        // The title starts above the top edge and is slid down by the intro tween. With a height
        // of 960 it moves from y 1056 to 864.
        title.setX(MathUtils.ceil((worldWidth - homeFontGlyphLayout.width) / 2));
        title.setY(worldHeight + titleMarginTop);
        Tween.registerAccessor(TextWidget.class, new PositionAccessor());
        Tween.registerAccessor(VerticalMenu.class, new AlphaAccessor());
        menu.setUnlockedLevel(game.preferences.getInteger("unlockedLevel"));

        selectLevel = Gdx.audio.newSound(Gdx.files.internal("ANDROID" + "/"
                + "suoni/01.wav"));

        click = Gdx.audio.newSound(Gdx.files.internal("ANDROID" + "/"
                + "suoni/click.wav"));
    }

    public void show() {
        /*
         * The screen doesn't need initialization, but also isn't possible to
         * leave the method out
         */

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(backgroundColor.r, backgroundColor.g,
                backgroundColor.b, backgroundColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        camera.update();
        switch (status) {
            case INTRO:
                // The title and menu tweens are added to the timeline built in configureMenu, and
                // the whole timeline starts once. Status then moves to LEVEL_SELECT, so this
                // branch never runs again.
                menuTimeline.push(Tween.to(title, PositionAccessor.POSITION_Y, 0.5f).ease(Quad.OUT).target(Gdx.graphics.getHeight() - titleMarginTop))
                        .push(Tween.to(menu, AlphaAccessor.ALPHA, 0.5f).target(1f).ease(Quad.OUT)).start(game.manager);
                Gdx.input.setInputProcessor(new GestureDetector(new LevelMenuGestureListener(menu)));
                // Registering an accessor replaces the previous one for that class. The menu
                // fade-in is therefore started before VerticalMenu is switched to
                // MenuLevelAccessor.
                Tween.registerAccessor(VerticalMenu.class, new MenuLevelAccessor());
                status = HomeStatus.LEVEL_SELECT;
                break;
            case LEVEL_SELECT:
                //Check touches to buttons
                if (Gdx.input.justTouched()) {
                    x = Gdx.input.getX();
                    // Touch input has its origin at the top left, while the camera is y-up. The y
                    // value is flipped to match button positions.
                    y = Gdx.graphics.getHeight() - Gdx.input.getY();

                    /*
                     * Check if a button was clicked, just one event per tick
                     * will be dispatched
                     */
                    ButtonInterface b = null;
                    // The loop does not stop at the first hit. If buttons overlap, the last match
                    // in the array is the one dispatched, and only one action runs per touch.
                    for (ButtonInterface button : buttons) {
                        if (button.isClicked(x, y)) {
                            b = button;
                        }
                    }
                    //Anyway this will close all the showed button except the one clicked

                    if (adsOff.getAlpha() > 0 && b != purchase && b != adsOff) {
                        store.doAction();
                    }
                    // The same applies to the configuration submenu: a touch outside light and
                    // toggleSound closes it.
                    if (toggleSound.getAlpha() > 0 && b != light && b != toggleSound) {
                        configuration.doAction();
                    }
                    // If a button was clicked execute the action tied to it
                    if (b != null) {
                        b.doAction();
                    }
                }
                break;
        }

        game.batch.setProjectionMatrix(camera.combined);

        game.batch.begin();
        menu.draw(game.batch, game.font);

        game.batch.end();
        game.shapeRenderer.setProjectionMatrix(camera.combined);
        game.shapeRenderer.begin(ShapeRenderer.ShapeType.Filled);

        game.shapeRenderer.setColor(backgroundColor);
        // The bands outside the visible level area are painted in the background color to hide
        // level buttons scrolled past it. With a height of 960, the bottom band covers y 0 to 192
        // and the top band covers 768 to 960.
        game.shapeRenderer.rect(0, 0, worldWidth, shadowBottomMargin);
        game.shapeRenderer.rect(0, shadowBottomMargin + shadowDistance,
                worldWidth, worldHeight - (shadowBottomMargin + shadowDistance));
        game.shapeRenderer.end();
        game.batch.begin();
        if (config.isBlackBackground()) {
            // The top shadow sits inside the visible band, flush with its upper edge at
            // shadowBottomMargin + shadowDistance. The bottom shadow starts at shadowBottomMargin.
            game.batch.draw(sfumaturaTop.get(0), 0, shadowBottomMargin
                    + shadowDistance - shadowHeight, shadowWidth, shadowHeight);
            game.batch.draw(sfumaturaBottom.get(0), 0, shadowBottomMargin,
                    shadowWidth, shadowHeight);
        } else {
            game.batch.draw(sfumaturaTop.get(1), 0, shadowBottomMargin
                    + shadowDistance - shadowHeight, shadowWidth, shadowHeight);
            game.batch.draw(sfumaturaBottom.get(1), 0, shadowBottomMargin,
                    shadowWidth, shadowHeight);
        }

        for (ButtonInterface button : buttons) {
            // The button alpha is applied through the batch tint, so faded submenu buttons are
            // drawn translucent.
            game.batch.setColor(1, 1, 1, button.getAlpha());

            game.batch.draw(button.getTexture(), button.getPosition()[0],
                    button.getPosition()[1], 0, 0, button.getSizes()[0],
                    button.getSizes()[1]);
            // reset alpha for the next button
            game.batch.setColor(1, 1, 1, 1);


        }

        title.draw();
        // Layout and draw the work in progress message
        if (workInProgress) {
            Gdx.input.setInputProcessor(null);
            String wipText = game.languageBundle.get("wip");
            GlyphLayout failureFontGlyphLayout = new GlyphLayout(game.failureFont, wipText);
            // print the work in progress box and its message
            title.draw();

            // The square box is centered on screen. The text is inset by 10% of its side and
            // wrapped to 80% of it. With a side of 413, the wrap width is 330.4.
            game.batch.draw(workInProgressTxt, worldWidth
                    / 2 - workInProgressWidthHeight / 2, worldHeight
                    / 2 - workInProgressWidthHeight / 2, 0, 0,
                    workInProgressWidthHeight, workInProgressWidthHeight);
            game.failureFont.draw(game.batch, wipText, (int) (worldWidth / 2
                            - workInProgressWidthHeight / 2 + workInProgressWidthHeight * 0.1f),
                    (int) (worldHeight / 2 + failureFontGlyphLayout.height + workInProgressWidthHeight * 0.1f),
                    workInProgressWidthHeight * 0.8f, Align.center, true);
        }

        game.batch.end();
        // Tweens started on game.manager only advance here. Skipping this call freezes every slide
        // and fade on this screen.
        game.manager.update(delta);
        // The next touch dismisses the box and restores the gesture listener for the level menu.
        if (Gdx.input.justTouched() && workInProgress) {
            workInProgress = !workInProgress;
            Gdx.input.setInputProcessor(new GestureDetector(new LevelMenuGestureListener(menu)));
        }
        // When back is pressed request to exit the app
        if (Gdx.input.isCatchBackKey() && Gdx.input.isKeyJustPressed(Keys.BACK)) {


            game.analytics.requestAppExit();

        }
    }

    @Override
    public void resize(int width, int height) {
        camera.setToOrtho(false, Gdx.graphics.getWidth(),
                Gdx.graphics.getHeight());
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void hide() {
    }

    @Override
    public void dispose() {

        // This frees the textures and sounds loaded in the constructor and loaders. The screen
        // must not be rendered afterwards.
        for (Texture t : menuTextures) {
            t.dispose();
        }
        for (Texture t : levelTextures) {
            t.dispose();
        }
        for (Texture t : linesTextures) {
            t.dispose();
        }
        workInProgressTexture.get(0).dispose();
        workInProgressTexture.get(1).dispose();

        sfumaturaTop.get(0).dispose();
        sfumaturaTop.get(1).dispose();
        sfumaturaBottom.get(0).dispose();
        sfumaturaBottom.get(1).dispose();

        lockLevels.get(0).dispose();
        lockLevels.get(1).dispose();
        wrong.dispose();

        click.dispose();

    }

    /**
     * Configure the two arrays containing the textures for the background and
     * the lines of the levels menu
     */
    private void loadLevelMenuTextures() {
        String ballsBasePath = basePath + "menu/";
        String number;
        for (int i = 1; i <= 13; i++) {
            // File names are zero-padded to two digits, "01" to "13". Black files are added first
            // and white ones follow, so each white texture is 13 entries after its black one.
            if (i < 10) {
                number = "0" + i;
            } else {
                number = String.valueOf(i);
            }
            levelTextures.add(new Texture(Gdx.files.internal(ballsBasePath
                    + "balls/black/" + number + ".png")));
        }
        for (int i = 1; i <= 13; i++) {
            if (i < 10) {
                number = "0" + i;
            } else {
                number = String.valueOf(i);
            }
            levelTextures.add(new Texture(Gdx.files.internal(ballsBasePath
                    + "balls/white/" + number + ".png")));
        }

        // Lines follow the same layout: eleven black textures, then eleven white ones starting at
        // index 11.
        for (int i = 1; i <= 11; i++) {
            if (i < 10) {
                number = "0" + i;
            } else {
                number = String.valueOf(i);
            }
            linesTextures.add(new Texture(Gdx.files.internal(ballsBasePath
                    + "lines/black/" + number + ".png")));
        }
        for (int i = 1; i <= 11; i++) {
            if (i < 10) {
                number = "0" + i;
            } else {
                number = String.valueOf(i);
            }
            linesTextures.add(new Texture(Gdx.files.internal(ballsBasePath
                    + "lines/white/" + number + ".png")));
        }
    }

    /**
     * Configure the arrays for the default textures for the command buttons
     */
    private void loadMenuTextures() {
        String menuBasePath = basePath + "menu/actions/";
        // The "0" + i naming only holds for i up to 9, which matches the nine textures per theme.
        for (int i = 1; i <= 9; i++) {
            menuTextures.add(new Texture(Gdx.files.internal(menuBasePath
                    + "black/0" + i + ".png")));
        }
        for (int i = 1; i <= 9; i++) {
            menuTextures.add(new Texture(Gdx.files.internal(menuBasePath
                    + "white/0" + i + ".png")));
        }
    }

    /**
     * Assign the right texture to the buttons in the arrays. This layout assign
     * first when the toggle buttons has the ON texture and then the OFF.
     * <p>
     * Let ON be the top texture and OFF be the bottom texture
     * </p>
     */
    private void linkTextureToMenuButtons() {
        /*
         * This will automatically assign the buttons with the right texture as
         * each button is linked to a specific index in the menuTextures array
         * The index will depend on which texture should be loaded (white or
         * black)
         */
        int offset = 0;
        // Check if we have to assign the white textures
        if (!config.isBlackBackground()) {
            offset = 9;
        }
        // Each button takes the next texture, and a ToggleButton takes two. The order of
        // buttons.add in configureMenu must therefore match the order of the nine files per theme.
        // For black (offset 0) the indices are: store 0, score 1, question 2, configuration 3,
        // light 4, adsOff 5, toggleSound 6 and 7, purchase 8. White adds 9, so purchase gets 17.
        for (int i = 0; i < buttons.size; i++) {
            ButtonInterface button = buttons.get(i);
            if (button instanceof ToggleButton) {
                // With sound on, the top texture is offset + 1 and the OFF texture is offset. With
                // sound off the two are swapped. On black the indices are 7 and 6.
                if (game.preferences.getBoolean("sound", true)) {
                    // sound is on: the ON layer is set as the top texture then the OFF layer
                    ((ToggleButton) button).setTexture(menuTextures
                            .get(offset + 1));
                    ((ToggleButton) button).setTextureOff(menuTextures
                            .get(offset));
                } else {
                    // sound is off: the OFF layer is set as the top texture then the ON layer
                    ((ToggleButton) button).setTexture(menuTextures
                            .get(offset));
                    ((ToggleButton) button).setTextureOff(menuTextures
                            .get(offset + 1));
                }
                // The base offset has to be increased one more time to the next texture in the array
                offset++;
            } else {
                button.setTexture(menuTextures.get(offset));
            }
            offset++;
        }
    }

}
