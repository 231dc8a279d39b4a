/*
 * Runs the MIDlet shell of a jewel game: it builds the game canvas, the high-score stores and the
 * soft-key commands, then routes every command to state changes on the canvas. commandAction picks
 * a branch first by which Displayable sent the command, then by the static gameState.
 * assignCommand and clearCommand map commands onto the canvas's left and right labels by priority.
 * Music goes through one shared Player that startMusic replaces and that stopMusic and pauseApp
 * halt, all gated by the canvas's soundOn flag. The constructor must run before any command,
 * because every handler reads gameScreen and the Command fields it creates.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * Starts on the canvas in LOGO_SCREEN; the soft-key labels are drawn by the canvas from the labels
 * that assignCommand sets.
 */
public class BappiDa extends MIDlet implements CommandListener {

    /**
     * Created in the constructor in its own try, so a failure leaves it null without stopping the
     * rest of setup; saved in destroyApp and filled by submitScore.
     */
    public HighScores scores;
    /**
     * At most one live Player is kept: startMusic stops and closes the old one before it creates
     * the next.
     */
    public Player player;
    
    public Display display;
    /**
     * The canvas used for every gameState; it holds soundOn, the soft-key labels and the menu
     * position that the handlers below change.
     */
    public GameCanvas gameScreen;
    public ScoreStore scoreTables;

    public static final byte SPLASH_SCREEN = 0;

    public static final byte LOGO_SCREEN = 1;
    public static final byte TITLE_SCREEN = 2;
    public static final byte MAIN_MENU = 3;

    public static final byte GAME_SCREEN = 4;
    public static final byte HIGH_SCORE_DISPLAY = 5;
    /**
     * Every state shares the static gameState, so each state value must stay distinct.
     */
    public static final byte SOUND_PROMPT = 7;
    
    /**
     * Static and read by commandAction to choose which set of command meanings applies.
     */
    public static byte gameState;

    public Form helpForm;
    public Form optionsForm;
    public Form highScoreForm;
    /**
     * Capped at 6 characters, the same limit that the submit check enforces.
     */
    public TextField nameField;

    public Command selectCommand;
    public Command backCommand;
    public Command exitCommand;
    public Command cancelCommand;
    public Command submitCommand;
    public Command yesCommand;
    public Command noCommand;
    public Command menuCommand;
    public Command okCommand;
    /**
     * Remembers the Command behind the left and right labels; clearCommand blanks a label but
     * leaves these fields as they were.
     */
    public Command primaryCommand;
    public Command secondaryCommand;
    public Command restartCommand;
    public Command nextCommand;
    
    /**
     * Only SPLASH_SCREEN starts a track, the looping in-game MIDI; any other state does nothing,
     * so callers pass SPLASH_SCREEN even during play.
     */
    public final void playStateMusic(int gameState) {
        switch (gameState) {
        case SPLASH_SCREEN:
        	playMusicIfEnabled("/ingame.mid", -1);
        	break;
        default:
        }	
    }
    /**
     * Exceptions are swallowed, so a missing canvas or a playback error never reaches the caller.
     */
    public final void playMusicIfEnabled(String resource, int loopCount) {
    	try {
            if (gameScreen.soundOn)
                startMusic(resource, loopCount);
        }
        catch( Exception e )
    	{}
    }
    /**
     * Only stops the player and does not close it; a null player, for example after a failed
     * createPlayer, is skipped.
     */
    public final void stopMusic()
	{
    	if (player!=null) {
        	try {
        		player.stop();    		
        	}
            catch (Exception  e)
        	{
            	
        	}        	
        }
	}   
    /**
     * When soundOn is set, any current player is replaced by a new one for resourceName; loopCount
     * -1 makes MMAPI loop it without end.
     */
    public final void startMusic(String resourceName, int loopCount) {
        if(gameScreen.soundOn==true) {
            try {
    			if ( player != null )
    			{
    				// Stop, close and null in that order, so the old player's resources are
    				// released before the new one is created.
    				player.stop();
    				player.close();
    				player = null;
    			}
                // The MIDI file is read from the application's own resources by path.
                player = Manager.createPlayer( this.getClass().getResourceAsStream(resourceName),
                                               "audio/midi" );
                player.setLoopCount( loopCount );    			
                player.start();
            }
            catch (Exception e)
            {
                // If creation fails, player stays null, so stopMusic and destroyApp skip it.
                System.out.println("\u00bb\u00e7\u00bf\u00ee\u00b5\u00e5 \u00bf\u00c0\u00b7\u00f9  e = " + e);
            	return;
            }
        }
        else {
        	if(gameScreen.soundOn==true) {
		        try {
		        	player.start();
		        } 
			    catch( Exception e ) 
			    {
			    }
        	}
        }
    }

    /**
     * Builds everything that commandAction later relies on and ends by showing the canvas.
     */
    public BappiDa() {
         player = null;

         try
         {
             scores = HighScores.create( this );
         }
         catch( Exception e )
         {
         }

         try {
            display = Display.getDisplay(this);
            // The canvas is built before ScoreStore and the commands, since both assignCommand and
            // the state handlers write to it.
            gameScreen = new GameCanvas(this);
            try {
                scoreTables = ScoreStore.getInstance(this);            
            }
            catch (Exception e) {
            }

            // Priority decides the slot in assignCommand: 1 goes to the left label and anything
            // else to the right, so Yes (1) and No (2) can be shown side by side.
            selectCommand = new Command("Select", Command.BACK, 1);
            backCommand = new Command("Back", Command.BACK, 2);

            exitCommand = new Command("Exit", Command.OK, 1);
            cancelCommand = new Command("Cancel", Command.OK, 2);
            submitCommand = new Command("Submit", Command.OK, 1);
            yesCommand = new Command("Yes", Command.OK, 1);
            noCommand = new Command("No", Command.OK, 2);
            menuCommand = new Command("menu", Command.OK, 1);
            okCommand = new Command("ok", Command.OK, 1);
            restartCommand = new Command("Restart", Command.OK, 1);
            nextCommand = new Command("Next", Command.OK, 1);

            
            // high score Display
            highScoreForm = new Form("High Scoes");
            nameField = new TextField("Enter your name", "", 6, TextField.ANY);
            highScoreForm.append(nameField);
            highScoreForm.addCommand(submitCommand);
            highScoreForm.addCommand(cancelCommand);
            // Submit and Cancel from this form reach commandAction with d equal to highScoreForm.
            highScoreForm.setCommandListener(this);

            // The first state is LOGO_SCREEN, with the first menu image set loaded.
            gameState = LOGO_SCREEN;
            gameScreen.loadImages( GameCanvas.MENU_FIRST );
        }
        catch( Exception e )
        {
        }

        display.setCurrent(gameScreen);
    }

    /**
     * Example: okCommand has priority 1, so leftText becomes "ok" and primaryCommand holds it;
     * noCommand has priority 2, so it sets rightText to "No".
     */
    public final void assignCommand(Command command) {
        int priority = command.getPriority();
        String label = command.getLabel();

        if (priority == 1) {
            gameScreen.leftText = label;
            primaryCommand = command;
        }
        else {
            gameScreen.rightText = label;
            secondaryCommand = command;
        }
    }

    /**
     * Blanks the slot chosen by the command's priority, whatever command currently fills it;
     * clearing Yes (1) therefore also blanks a left "Select" or "ok".
     */
    public final void clearCommand(Command command) {
        int priority = command.getPriority();

        if (priority == 1) {
            gameScreen.leftText = "";
        }
        else {
            gameScreen.rightText = "";
        }
    }
    

	/**
	 * Setup lives in the constructor, so nothing restarts here; after pauseApp the game stays
	 * paused until ok is chosen in the in-game options.
	 */
	public final void startApp() throws MIDletStateChangeException {}
    /**
     * The game loop is only halted while a round is played in GAME_SCREEN. Music is stopped in
     * any state while sound is on.
     */
    public final void pauseApp() {
        if( gameState == GAME_SCREEN && gameScreen.gamePlaying )
        {
            // Sets the same flag pair as the Menu key, so the ok key at option 0 can resume play.
            gameScreen.paused = true;
            gameScreen.gamePlaying = false;
        }
        if( gameScreen.soundOn )
        {   	
            stopMusic();            
        }              
    }

    /**
     * Saving sits in a try, so a save failure or a null scores still lets the player close and the
     * MIDlet end.
     */
    public final void destroyApp(boolean unconditional) {
        try
        {
        	scores.save( true );
        }
        catch( Exception e )
        {
        }
        if( player != null )
            player.close();
        this.notifyDestroyed();
    }

    /**
     * Commands from the canvas are read according to gameState; commands from the forms depend
     * only on which form sent them; every path ends with a repaint.
     */
    public final void commandAction(Command c, Displayable d) {
    	
        if( d == gameScreen ) {
            if( gameState == MAIN_MENU )
            {
                if( c == selectCommand )
                    gameScreen.handleMenuSelect();
                else if( c == backCommand )
                    gameScreen.goBack();
                else if( c == exitCommand )
                {
                    // Exit does not close the app here; it moves the menu to page 2 and its
                    // first label.
                    gameScreen.menuPage = 2;
                    gameScreen.menuIndex = gameScreen.firstIndex[ gameScreen.menuPage ];
                    gameScreen.scrollTop = gameScreen.menuIndex;
                }
                else if( c == noCommand )
                {
                    // Answering No to the quit prompt hides the Yes/No keys and puts Select back
                    // on the left.
                    gameScreen.quitPrompt = false;
                    clearCommand( yesCommand );
                    clearCommand( noCommand );
                    assignCommand( selectCommand );
                }
                else if( c == yesCommand )
                    destroyApp( true );
            }
            else if( gameState == SOUND_PROMPT )
            {
                // Either answer clears the Yes/No keys and moves on to TITLE_SCREEN. Music starts
                // only on Yes.
                if( c == yesCommand )
                {
                    gameScreen.soundOn = true;
                    playStateMusic( SPLASH_SCREEN );
                }
                else if ( c == noCommand )
                {
                    gameScreen.soundOn = false;
                }
               
                clearCommand( yesCommand );
                clearCommand( noCommand );
                
                gameState = TITLE_SCREEN;
            }
            // A plain if rather than else-if, so it tests gameState after the SOUND_PROMPT branch
            // may have changed it; TITLE_SCREEN matches no branch here.
            if( gameState == HIGH_SCORE_DISPLAY )
            {
                if( c == backCommand )
                {
                    clearCommand( backCommand );
    				assignCommand( selectCommand );
                    gameState = MAIN_MENU;
                    gameScreen.menuPage = 0;
                    // savedIndex restores the item that was selected on menu page 0.
                    gameScreen.menuIndex = gameScreen.savedIndex[ gameScreen.menuPage ];
                    gameScreen.scrollTop = gameScreen.menuIndex;
                }
                if( c == submitCommand )
                {
                    // On the canvas, Submit only clears its label and stops music; name entry is
                    // handled by the form branch.
                    clearCommand( submitCommand );
                    if( gameScreen.soundOn )
                        stopMusic();                
                }
            }
            else if( gameState == GAME_SCREEN ) {
               if( c == menuCommand )
                { 
                    clearCommand( menuCommand );
                    // RESULT_GAMEOVER means the round has ended, so Menu returns to the main
                    // menu. Otherwise Menu pauses the game and opens the in-game options under
                    // an ok key.
                    if( gameScreen.resultState == GameCanvas.RESULT_GAMEOVER )
                    {
                        gameState = MAIN_MENU;
                        gameScreen.gamePlaying = true;
                        assignCommand( selectCommand );
                        gameScreen.loadImages( GameCanvas.MENU_FIRST );
                    }
					else
					{
						if( gameScreen.soundOn )
                            stopMusic();
                        gameScreen.paused = true;
                        assignCommand( okCommand );
                        gameScreen.gamePlaying = false;
                        
                    }
                }
                else if( c == okCommand )
                {
                    // Option 0 resumes play, option 1 toggles sound and option 2 opens the quit
                    // prompt.
                    if( gameScreen.optionIndex == 0 )
                    {
                        clearCommand( okCommand );
                        assignCommand( menuCommand );
                        gameScreen.gamePlaying = true;
                        gameScreen.paused = false;
                        if( gameScreen.soundOn )
                           playStateMusic( SPLASH_SCREEN );
                        

                    }else if( gameScreen.optionIndex == 1 )
                    {
                    	if( gameScreen.soundOn )
                    	{	gameScreen.soundOn = false;
                    		stopMusic();                    		
                    	}else
						{
							gameScreen.soundOn = true;
						}
                        gameScreen.repaint();
                    }
                    else if( gameScreen.optionIndex == 2 )
                    {
                        clearCommand( okCommand );
                        assignCommand( yesCommand );
                        assignCommand( noCommand );
                        gameScreen.quitPrompt = true;
                        gameScreen.repaint();
                    }
                }
                else if ( c == yesCommand )
                { 
                    // Yes confirms quitting to the menu: the game images are released before the
                    // menu images are loaded, and the Yes/No keys give way to Select.
                    gameState = MAIN_MENU;
                    gameScreen.releaseImages();
                    gameScreen.loadImages( GameCanvas.MENU_FIRST );
                    gameScreen.paused = false;
                    gameScreen.quitPrompt = false;
                    clearCommand( yesCommand );
                    clearCommand( noCommand );
                    assignCommand( selectCommand );
                }
                else if( c == noCommand )
                {
                    // No returns to the options list with the resume entry highlighted and the ok
                    // key shown again.
                    gameScreen.quitPrompt = false;
                    gameScreen.optionIndex = 0;
                    gameScreen.repaint();
                    clearCommand( yesCommand );
                    clearCommand( noCommand );
                    assignCommand( okCommand );
                }
                else if( c == restartCommand )
                { 
                    clearCommand( restartCommand );
                    assignCommand( menuCommand );
                    // Restart replays the current levelIndex instead of going back to level 0.
                    gameScreen.startLevel( gameScreen.levelIndex );
                    gameScreen.gamePlaying = true;
                    gameScreen.quitPrompt = false;
                    gameScreen.roundOver = false;
                    gameScreen.repaint();
                }
                else if( c == nextCommand )
                {
                    // Next moves through result screens: a win sets up the next level, and the
                    // next press on RESULT_NEXT_LEVEL starts it.
                    if( gameScreen.resultState == GameCanvas.RESULT_WIN )
                    {
                        // Level 3 is the last one; a win there wraps levelIndex to 0 and checks
                        // the score against the table.
                        if( gameScreen.levelIndex == 3 )
                        {
                            gameScreen.levelIndex = 0;
							// checkQualifies sets scoreQualifies, which picks the high-score or
							// the game-over result below.
							gameScreen.checkQualifies( gameScreen.score );
							// A qualifying score leaves no menu key and sets RESULT_HIGH_SCORE, so the
							// next Next restarts from level 0.
							if( gameScreen.scoreQualifies == true )
                            {
                                clearCommand( menuCommand );
                                gameScreen.resultState = GameCanvas.RESULT_HIGH_SCORE;
                            }     
                            else
                            {
                                assignCommand( menuCommand );
                                gameScreen.resultState = GameCanvas.RESULT_GAMEOVER;
                            }
                        }
                        else
                        {
                        // The jewel target grows by 2 on entering levels 1 and 2 and by 1 on
                        // entering level 3; for example a target of 5 becomes 7, then 9, then 10.
                        gameScreen.levelIndex++;
                        if( gameScreen.levelIndex > 0 )
                        {
                            if( gameScreen.levelIndex < 3 )
                                gameScreen.jewelsRequired += 2;
                            else
                                gameScreen.jewelsRequired++;
                        }
                        // Only the result is set here; the level starts on the next Next press.
                        gameScreen.resultState = GameCanvas.RESULT_NEXT_LEVEL;

                        gameScreen.repaint();
                        }
                    }
                    else if( gameScreen.resultState == GameCanvas.RESULT_NEXT_LEVEL )
                    {
                        clearCommand( nextCommand );
                        assignCommand( menuCommand );

                        // With showTitle set, score, totalScore and bonusTime are zeroed and level
                        // 0 starts without gamePlaying being set; otherwise the saved levelIndex
                        // starts and play resumes.
                        if( gameScreen.showTitle == true )
                        {
                            gameScreen.bonusTime = 0;
                            gameScreen.totalScore = 0;
                            gameScreen.score = 0;
                            gameScreen.resultState = -2;
                            gameScreen.player.posX = 3;
                            gameScreen.startLevel( 0 );
                        }
                        else
                        {
                            gameScreen.startLevel( gameScreen.levelIndex );
                            gameScreen.gamePlaying = true;
                            gameScreen.roundOver = false;
                        }
                        // Both paths go back to GAME_SCREEN, and music restarts only if sound was
                        // on.
                        gameState = GAME_SCREEN;
					if( gameScreen.soundOn == true )                    	
					{					
                    	gameScreen.soundOn = true;
                    	playStateMusic( SPLASH_SCREEN );
                    }
                    }
                    else if( gameScreen.resultState == GameCanvas.RESULT_HIGH_SCORE )
                    {
                        // After the high-score result, play restarts at level 0 with the Menu key.
                        gameScreen.levelIndex = 0;
                        assignCommand( menuCommand );
                        gameScreen.startLevel( gameScreen.levelIndex );
                        gameScreen.gamePlaying = true;
                        gameScreen.roundOver = false;
                        gameScreen.repaint();
                    }
                    
					else if( gameScreen.resultState == 3 )
					{
						// This result value advances the level and switches to the high-score
						// result.
						gameScreen.levelIndex++;
						gameScreen.resultState = GameCanvas.RESULT_HIGH_SCORE;
                        gameScreen.repaint();
					}
                }
            }
        }
        else if( d == optionsForm ) { 
            // Back restores Select and menu page 0 at its saved item, shows the canvas again and
            // drops the form reference.
            if( c == backCommand ) {
                assignCommand( selectCommand );
                optionsForm.removeCommand( backCommand );
                gameScreen.menuPage = 0;
                gameScreen.menuIndex = gameScreen.savedIndex[ gameScreen.menuPage ];
                gameScreen.scrollTop = gameScreen.menuIndex;
                display.setCurrent(gameScreen);
                optionsForm = null;
            }
        }
        else if( d == helpForm ) {
            // Same return path as the options form.
            if( c == backCommand ) {
                assignCommand( selectCommand );
                helpForm.removeCommand( backCommand );
                gameScreen.menuPage = 0;
                gameScreen.menuIndex = gameScreen.savedIndex[ gameScreen.menuPage ];
                gameScreen.scrollTop = gameScreen.menuIndex;
                display.setCurrent(gameScreen);
                helpForm = null;
            }
        }
        else if( d == highScoreForm ) {
            if( c == submitCommand ) {
 
                // Trimmed first, so leading and trailing blanks are ignored and only inner spaces
                // are rejected: " abc " passes as "abc", while "ab cd" sets spaceFound.
                String tempName = nameField.getString().trim();
                boolean spaceFound = false;
                
                for (int i=0; i<tempName.length(); i++) {
                   if ( tempName.charAt(i) == ' ') {
                       spaceFound = true;
                   }
                }

                if (!spaceFound) {
                    // Accepts 1 to 6 characters; blank and too-long names fall to the alert below.
                    if (!tempName.equals("") && tempName.length() <= 6) {
                        // The stored name is the trimmed text, the same value that was checked.
                        gameScreen.playerName = nameField.getString().trim();
                        // The score is stored before the canvas switches to the high-score
                        // listing.
                        submitScore( gameScreen.playerName );
                        gameScreen.releaseImages();
                        gameScreen.loadImages( GameCanvas.MENU_FIRST );
                        gameState = HIGH_SCORE_DISPLAY;
                        gameScreen.menuPage = 0;
                        clearCommand( backCommand );
                        // menuIndex 4 and savedScroll position the menu on the score listing before
                        // handleMenuSelect opens it.
                        gameScreen.menuIndex = 4;
                        gameScreen.scrollTop = gameScreen.savedScroll[ gameScreen.menuPage ];
                        display.setCurrent(gameScreen);
                        gameScreen.handleMenuSelect();
                    }
                    else {
                        Alert myAlert;
                        String str;

                        // Length is checked first, so any name other than a blank one that fails
                        // the rule gets the length message.
                        if (tempName.length() > 6) {
                            str = "Name should not be more than 6 characters.";
                        }
                        else {
                            str = "Your Name is blank";
                        }
                        myAlert = new Alert("Alert", str, null, AlertType.CONFIRMATION);
                        // A FOREVER alert waits for the user to dismiss it; setCurrent with only
                        // an Alert then returns to the form, so the name can be edited.
                        myAlert.setTimeout(Alert.FOREVER);
                        display.setCurrent(myAlert);
                    }
                }
                else {
                    Alert myAlert;
                    String str;

                    str = "No Space is allowed";
                    myAlert = new Alert("Alert", str, null, AlertType.CONFIRMATION);
                    myAlert.setTimeout(Alert.FOREVER);
                    display.setCurrent(myAlert);
                }

            }
            else if (c == cancelCommand) {         
                // Cancel drops the entry without saving and returns to the main menu at page
                // 0, label 0.
                gameScreen.loadImages( GameCanvas.MENU_FIRST );
                // Cancel sets menuIndex to 0 directly instead of restoring it from savedIndex.
                gameState = MAIN_MENU;
                gameScreen.menuPage = 0;
                gameScreen.menuIndex = 0;
                assignCommand( selectCommand );
                display.setCurrent(gameScreen);                      
            }
        }
        // Runs after every command, including ones that match no branch.
        gameScreen.repaint();
    }

    /**
     * An empty name is skipped, so nothing is added to either score store; otherwise the score is
     * added to HighScores and then checked by the canvas with the same name.
     */
    public final void submitScore( String name ) {
        if( !name.equals("") ){
            scores.addScore(name, gameScreen.score);
            gameScreen.checkHighScore( gameScreen, name );
        }
    }
}
