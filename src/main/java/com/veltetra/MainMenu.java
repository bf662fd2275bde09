/*
 * Runs the main menu: a background, scrolling ice strips, an animated bear sprite and a column of
 * entries cut from one strip image, plus a help panel with a scrollable topic list and wrapped
 * detail text. loadContent loads the images and help strings in steps and advances loadProgress,
 * which getProgress reports; it also sets positions that depend on image sizes, so paint and
 * handleKey need it to have run first. The static menuLayout picks a row of optionLayout, and each
 * id in that row is both the label row drawn from the menu text image and the action handleKey
 * runs on select. The inHelp and inHelpDetail flags, changed by handleKey and handleCommand,
 * decide whether paint draws the menu, the help list or the help detail box.
 */
package com.veltetra;

import com.al.bpgamedev.Screen;
import com.al.bpgamedev.util.FontRenderer;
import com.al.bpgamedev.util.Loadable;
import com.al.bpgamedev.util.Task;
import com.al.bpgamedev.util.TextBundle;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * Main Menu
 * 
 */
public final class MainMenu extends Screen implements Loadable {

	/**
	 * In-game Images
	 */
	private Image backgroundImage, groundTile, menuTextImage;
	/**
	 * Holds three bear frames side by side, so loadContent builds the sprite with a frame width of
	 * one third of the sheet.
	 */
	private Image bearSheet;
	private Sprite bearSprite;
	private Image iceImage;
	private Image avatarArrows;
	private Image softkeyLeft;
	private Image softkeyRight;

	private FontRenderer textRenderer;

	/**
	 * Goes from 0 to 100 in steps of 20 during loadContent and is read by getProgress.
	 */
	private int loadProgress = 0;
	/**
	 * Milliseconds slept between load steps.
	 */
	private int loadDelay = 100;
	
	/**
	 * When true, paint draws the help panel and the up, down and select keys work on the help list
	 * instead of the menu.
	 */
	private boolean inHelp = false;
	/**
	 * The back softkey clears inHelpSubDetail before inHelpDetail, so it closes one level per
	 * press.
	 */
	private boolean inHelpDetail = false, inHelpSubDetail = false;
	/**
	 * Layout Variables
	 */
	private int[] layoutOffsets = new int[] { 25, -5, 1, 13 };
	/**
	 * X and y of the three ice strips, with y taken from layoutOffsets[0] (25); loadContent sets x
	 * to 0, the ice width and the screen width, so the strips start side by side.
	 */
	private int[][] layerPositions = new int[][] {{ 0, layoutOffsets[0]},
	                                              { 0, layoutOffsets[0]},
	                                              { 0, layoutOffsets[0]},};
	/**
	 * X is recomputed on every paint to center the bear; y stays at 50.
	 */
	private int spritePosition[] = { 0, 50 };
	/**
	 * Top of the help detail box, set by layoutHelpPanel.
	 */
	private int helpTextY;
	
	/**
	 * Pixels each ice strip moves left on each pass of scrollIce.
	 */
	private int scrollSpeed = 2;
	/**
	 * animTick counts paints, and the bear moves to its next frame once animTick reaches
	 * animFrames, which works out to every 3 paints.
	 */
	private int animTick = 0, animFrames = 3;
	/**
	 * selection indexes a position in the current optionLayout row, not an option id; optionCount
	 * is the number of equal rows the menu text image is split into, one per id 0 to 8.
	 */
	private int selection = 0, optionCount = 9;
	/**
	 * One row per menuLayout value. Ids: 0 new game, 1 about, 2 quit, 3 continue, 4 and 5 the
	 * sound toggle (4 turns sound off, 5 turns it on), 6 help, 7 leaderboard, 8 charge. Paired
	 * rows differ only in 4 versus 5 at the same position, so menuLayout++ or -- swaps the toggle
	 * without moving selection.
	 */
	private int[][] optionLayout = new int[][] { {0,  4,  7,  6,  1,  2, 8},
			 									 {0,  5,  7,  6,  1,  2, 8},
			 				   					 {3,  4,  7,  6,  1,  2, 8},
			 				        			 {3,  5,  7,  6,  1,  2, 8},
			 				   	 			  	 {0, 3, 4,  7,  6,  1,  2, 8},
			 				           			 {0, 3, 5,  7,  6,  1,  2, 8}
			 				       };

	/** The row of optionLayout shown: 0 and 1 the start menu, 2 and 3 the in-game menu, 4 and 5 the start menu with a saved game; odd rows while the sound is off */
	public static int menuLayout = 0;
	/**
	 * Counters for the selection arrow animation, advanced by drawSelectionArrow.
	 */
	private int arrowFrame = 0, arrowTick = 0, arrowFrameDelay = 2;
	
	/**
	 * Help topic titles and bodies, 11 of each, filled by loadHelpText.
	 */
	private static String[] helpOptions = new String[11];
	private static String[] helpContents = new String[11];
	private int[] helpBoxPosition = new int[] { 4, 29 };
	private int[] helpBoxSize = new int[] { 169, 169 };
	private int helpTextPadding = 15;
	/**
	 * Y of the help list's first row; drawHelpPanel adds 10.
	 */
	private int helpListTop = 50;
	/**
	 * Number of help list rows, and of detail lines, shown at once.
	 */
	private int helpVisibleLines = 6;
	/**
	 * Wrapped lines of the open help topic, built when a topic is selected.
	 */
	private String[] detailLines, subDetailLines;
	public String helpTitle;
	private int helpTextMargin = 20;
	/**
	 * lineHeight is set in loadContent from the font height, the renderer padding and lineGap.
	 */
	private int lineGap = 2, lineHeight;
	/**
	 * Index of the first detail line shown.
	 */
	private int detailScroll = 0;
	/**
	 * helpScrollIndex is the selected topic, and helpScrollOffset is the first topic shown;
	 * handleKey keeps offset <= index < offset + helpVisibleLines.
	 */
	private int helpScrollIndex = 0, helpScrollOffset = 0;
	
	/**
	 * When getPaStatus returns 1, the rows are replaced by copies without id 8, so the charge
	 * entry is not offered.
	 */
	public MainMenu() {
		super("MainMenu");
		textRenderer = MainCanvas.getFontRenderer();
		if (BearMIDlet.getPaStatus() == 1) {
			optionLayout = new int[][] { {0,  4,  7,  6,  1,  2},
					 					 {0,  5,  7,  6,  1,  2},
					 				   	 {3,  4,  7,  6,  1,  2},
					 				     {3,  5,  7,  6,  1,  2},
					 				   	 {0, 3, 4,  7,  6,  1,  2},
					 				   	 {0, 3, 5,  7,  6,  1,  2}
					 					};
		}
		System.out.println("totalNumberOfOptions "+optionCount);
	}

	protected final void prepare() {
	}

	/**
	 * Each step sets loadProgress and then sleeps loadDelay. Any exception is printed and ends
	 * loading early, so fields set later in the method stay unset.
	 */
	protected final void loadContent() {
		try {
			//bearSheet
			loadProgress = 20;
			Thread.sleep(loadDelay);
			
			bearSheet = Image.createImage("/bearRun_menu.png");
			
			loadProgress = 40;
			Thread.sleep(loadDelay);
			
			bearSprite = new Sprite(bearSheet,
					bearSheet.getWidth() / 3, bearSheet.getHeight());
			Image.createImage("/arrow.png");
			
			avatarArrows =  Image.createImage("/avatar_arrows.png");
			
			loadProgress = 60;
			Thread.sleep(loadDelay);
			groundTile = Image.createImage("/background02.jpg");
			iceImage = Image.createImage("/ice.png");
			
			loadProgress = 80;
			// Help text is loaded here because the help panel reads helpOptions, helpContents and
			// helpTitle.
			loadHelpText();
			Thread.sleep(loadDelay);
			
			//backgroundImage
			backgroundImage = Image.createImage("/background01.jpg");
			
			softkeyLeft = Image.createImage("/softkey_menu_left.png");
			softkeyRight = Image.createImage("/softkey_back_right.png");
			
			loadProgress = 100;
			
			//menuTextImage
			menuTextImage = Image.createImage("/menu_txt.png");
			
			// Places the strips edge to edge, for example at 0, 120 and 176 for a 120-pixel ice
			// image on a 176-pixel screen.
			layerPositions[0][0] = 0;
			layerPositions[1][0] = iceImage.getWidth();
			layerPositions[2][0] = getScreenWidth();
			
			spritePosition[0] = (getScreenWidth() - bearSprite
					.getWidth()) / 2;
			
			// For example, a 12-pixel font, the renderer padding and a gap of 2 give the row pitch
			// used by the help list and the detail text.
			lineHeight = textRenderer.getHeight()+ TextRenderer.PADDING+lineGap;
			
			System.out.println("selectedIndex : "+helpContents[0]);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the "-help" text bundle and reads HELP_OPTIONS[i] and HELP_CONTENT[i] for i from 0 to
	 * 10, passing each through replaceNextLine. For i = 3 the key built from i and "2" is
	 * HELP_CONTENT[32], whose text is appended to entry 3. HELP_TITLE is read into helpTitle.
	 */
	private void loadHelpText() throws Exception {
		TextBundle texts = getCanvas().getMidlet().getTextBundle();
		texts.load("-help");
		for (int i = 0; i < helpOptions.length; i++) {
			helpOptions[i] = MainCanvas.replaceNextLine(texts.getString("HELP_OPTIONS["+i+"]"));
			helpContents[i] = MainCanvas.replaceNextLine(texts.getString("HELP_CONTENT["+i+"]"));
			if (i == 3) {
				helpContents[i] = new StringBuffer().append(helpContents[i])
						.append(MainCanvas.replaceNextLine((texts.getString("HELP_CONTENT["+i+"2]")))).toString();
			}
			helpTitle = texts.getString("HELP_TITLE");
		}
	}

	/**
	 * Before handling any key, sets the canvas menu index from the layout: 0 or 1 gives 1, 2 or 3
	 * gives 2, and anything else gives 0.
	 */
	public final void handleKey(int keyCode, long idleTime) {
		if (menuLayout == 0 || menuLayout == 1)
			((MainCanvas) getCanvas()).setMenuIndex(1);
		else if (menuLayout == 2 || menuLayout == 3)
			((MainCanvas) getCanvas()).setMenuIndex(2);
		else
			((MainCanvas) getCanvas()).setMenuIndex(0);

		if (!inHelp) 
		{
			// Select key: runs the action for the option id at the current position.
			if (keyCode == -5) {
				switch (optionLayout[menuLayout][selection]) {
				
	    		case 0: //New Game
	    			((MainCanvas) getCanvas()).setLevelIndex(0);
	    			((MainCanvas) getCanvas()).removeScreen(0);
	    			ScreenRouter.navigate(new Task(1, "open end",
							"0".getBytes(), null), this, getCanvas());
	    			
    				// This screen is removed after the navigation call, and then the canvas is set
    				// active and ready and the menu music is stopped.
    				getCanvas().removeScreen(getScreenId());
					((MainCanvas) getCanvas()).setActive(true);
					((MainCanvas) getCanvas()).setReadyFlag(true);
					((MainCanvas) getCanvas()).pauseSound();
					((MainCanvas) getCanvas()).stopSound();
	    			break;
	    		// Sets a different menu index mapping from the one at the top of handleKey (0 or 1
	    		// gives 0, 2 or 3 gives 2, anything else gives 1) before opening the about page.
	    		case 1: //About screen
	    			if (menuLayout == 0 || menuLayout == 1)
						((MainCanvas) getCanvas()).setMenuIndex(0);
					else if (menuLayout == 2 || menuLayout == 3)
						((MainCanvas) getCanvas()).setMenuIndex(2);
					else
						((MainCanvas) getCanvas()).setMenuIndex(1);
	    			
		    		getCanvas().removeScreen(getScreenId());
					ScreenRouter.navigate(new Task(1, "About Page", null, null),
							this, getCanvas());
	    			break;
	    		case 2: //Quit screen
					((MIDlet) getCanvas().getMidlet()).notifyDestroyed();
	    			break;
	    		case 3: //Continue
	    			// In layouts 4 and 5 (start menu with a saved game), opens the minigame at
	    			// getResumeLevel; in layouts 2 and 3 (in game), only hides the popup so play
	    			// continues.
	    			if (menuLayout == 4 || menuLayout == 5) {
						ScreenRouter.navigate(new Task(1, "Minigame", String
								.valueOf( ((MainCanvas) getCanvas()).getResumeLevel()).getBytes(), null), this, getCanvas());
						
						((MainCanvas) getCanvas()).setReadyFlag(true);
						((MainCanvas) getCanvas()).pauseSound();
						((MainCanvas) getCanvas()).stopSound();
	    			}
	    			else
	    				 ((MainCanvas) getCanvas()).hidePopup();
	    			
		    		getCanvas().removeScreen(getScreenId());
	    			break;
	    		case 4:
	    			 ((MainCanvas) getCanvas()).setSoundOn(false);
	    			 ((MainCanvas) getCanvas()).pauseSound();
	    			 ((MainCanvas) getCanvas()).setReadyFlag(false);
	    			 // Moves to the odd row of the pair, for example from 0 to 1, where id 5
	    			 // stands in the same slot.
	    			 menuLayout++;
	    			break;
	    		case 5:
	    			 ((MainCanvas) getCanvas()).setSoundOn(true);
	    			 // Music is restarted only when the canvas has music and the ready flag is not
	    			 // already set; the flag is then set so a second press does not replay it.
	    			 if (((MainCanvas) getCanvas()).hasMusic())
	    				 if (!((MainCanvas) getCanvas()).isReadyFlag()){
	    					 ((MainCanvas) getCanvas()).replayPendingSound();
	    					 ((MainCanvas) getCanvas()).setReadyFlag(true);
	    				 } 	    			 
	    			 // Moves back to the even row, for example from 3 to 2.
	    			 menuLayout--;
	    			break;
	    		case 6: //Help
	    			    inHelp = true;
	    			break;
	    		case 7: //Leaderboard
	    			if (menuLayout == 0 || menuLayout == 1)
						((MainCanvas) getCanvas()).setMenuIndex(0);
					else if (menuLayout == 2 || menuLayout == 3)
						((MainCanvas) getCanvas()).setMenuIndex(2);
					else
						((MainCanvas) getCanvas()).setMenuIndex(1);
	    			
	    			ScreenRouter.navigate(new Task(1, "Score Page", null, null),
							this, getCanvas());
		    		getCanvas().removeScreen(getScreenId());
	    			break;
	    			
				case 8:
					// Uses task type 2 instead of the type 1 used by the other entries, and this
					// screen is not removed.
					ScreenRouter.navigate(new Task(2, "BPI Charge", null, null),
							this, getCanvas());
					break;	

				default:
					break;
				}
			}

			// Up wraps: from position 0 it jumps to the last position, for example 7 in row 4,
			// which holds 8 entries.
			if (keyCode == -1) {
				if (selection > 0) {
					selection -= 1;
				} else if (selection == 0) {
					selection = optionLayout[menuLayout].length - 1;
				}
			}
			// Down wraps from the last position back to 0.
			if (keyCode == -2) {
				if (selection < optionLayout[menuLayout].length - 1) {
					selection += 1;
				} else if (selection == optionLayout[menuLayout].length - 1) {
					selection = 0;
				}
			}
		} 
		else 
		{
			switch (keyCode) {
			
				case -5:
					// Opens the selected topic, wrapped to the screen width minus 60, for example
					// 116 pixels on a 176-pixel screen. layoutHelpPanel must come after the wrap
					// because it reads detailLines.length.
					if (!inHelpDetail) {
						inHelpDetail = true;
						detailLines = textRenderer.wrapText(helpContents[helpScrollIndex],
								(getScreenWidth() - 40 - helpTextMargin));
						layoutHelpPanel();
					}
					break;
					
				case -2:
					if (!inHelpDetail) {
						// In the list, stops at the last topic (10) and scrolls the window once
						// the selection reaches its bottom edge: index 6 with offset 0 makes the
						// offset 1.
						helpScrollIndex = (helpScrollIndex == helpOptions.length - 1) ? helpOptions.length - 1
								: helpScrollIndex + 1;
						if (helpScrollIndex - helpScrollOffset >= helpVisibleLines) {
							helpScrollOffset++;
						}
					} else if (!inHelpSubDetail) {
						// In detail view, scrolls only while lines remain below the window, so the
						// scroll stops at detailLines.length - helpVisibleLines.
						if (detailScroll + helpVisibleLines < detailLines.length)
							detailScroll++;
					} else {
						if (detailScroll + helpVisibleLines < subDetailLines.length)
							detailScroll++;
					}
					break;
				case -1:
					if (!inHelpDetail) {
						// Stops at the first topic and pulls the window up when the selection
						// passes above it.
						helpScrollIndex = (helpScrollIndex == 0) ? 0 : helpScrollIndex - 1;
						if (helpScrollOffset > helpScrollIndex) {
							helpScrollOffset--;
						}
					} else if (!inHelpSubDetail) {
						if (detailScroll > 0) {
							detailScroll--;
						}
					} else {
						if (detailScroll > 0) {
							detailScroll--;
						}
					}
					break;
				default:
					break;
			}

		}
	}

	/**
	 * The back key (-7) only acts inside a detail view. The left key (-6) leaves help from any
	 * level, restores the first text color, refreshes the canvas and resets the list to its top.
	 */
	protected final void handleCommand(int keyCode, String key) {
		if (inHelp) {
			if (keyCode == -7 && inHelpDetail) {
				detailScroll = 0;
				if (inHelpSubDetail)
					inHelpSubDetail = false;
				else
					inHelpDetail = false;
			} else if (keyCode == -6) {
				textRenderer.setColor(MainCanvas.colors[0]);
				getCanvas().refresh();
				inHelp = inHelpDetail = inHelpSubDetail = false;
				helpScrollIndex = 0;
				helpScrollOffset = 0;
			} 
		}
	}

	/**
	 * In the menu, the full background image is drawn first and each later call draws over the
	 * earlier ones.
	 */
	protected final void paint(Graphics g) {
		if (inHelp) {
			drawHelpPanel(g);
			drawHelpSoftkeys(g);
		} else {
			g.drawImage(backgroundImage, 0, 0, Graphics.TOP | Graphics.LEFT);
			
			drawBackground(g);
			scrollIce(g);
			drawBear(g);
			drawMenuItems(g);
			drawSelectionArrow(g);
		}
	}

	/**
	 * The left half of menuTextImage holds the plain labels, one row per id. The source row is
	 * chosen by id and the screen row by position. For example, for a 160x270 image each row is 30
	 * pixels high, and id 3 at position 1 copies an 80x29 region from y=90 to x=(176-80)/2=48,
	 * y=screenHeight-270+5+30.
	 */
	protected final void drawMenuItems(Graphics g) {
		for (int i = 0; i < optionLayout[menuLayout].length; i++) {
			g.drawRegion(menuTextImage, 0, ((menuTextImage.getHeight()/optionCount))*optionLayout[menuLayout][i],
										 (menuTextImage.getWidth()/2),(menuTextImage.getHeight()/optionCount)-1, Sprite.TRANS_NONE,
										(getScreenWidth() - (menuTextImage.getWidth()/2)) / 2,
										getScreenHeight() - (menuTextImage.getHeight()) - layoutOffsets[1] + (( menuTextImage.getHeight()/ optionCount)*i),
										Graphics.TOP | Graphics.LEFT);
		}

	}

	/**
	 * Each strip moves left by scrollSpeed, and once its right edge is past the left screen edge
	 * it restarts at the screen width minus scrollSpeed. For example, a 120-pixel strip at -122
	 * has right edge -2 and restarts.
	 */
	protected final void scrollIce(Graphics g) {
		for (int i = 0; i < layerPositions.length; i++) {
			g.drawImage(iceImage, layerPositions[0][0],layoutOffsets[0],Graphics.TOP | Graphics.LEFT);
			g.drawImage(iceImage, layerPositions[1][0],layoutOffsets[0],Graphics.TOP | Graphics.LEFT);
			g.drawImage(iceImage, layerPositions[2][0],layoutOffsets[0],Graphics.TOP | Graphics.LEFT);
			if (layerPositions[i][0] + iceImage.getWidth() >= 0)
				layerPositions[i][0] -= scrollSpeed;
			else
				layerPositions[i][0] = getScreenWidth() - scrollSpeed;
		}
	}

	/**
	 * The bear is recentered on every paint, and the sprite frame advances when the tick counter
	 * reaches animFrames.
	 */
	protected final void drawBear(Graphics g) {
		spritePosition[0] = (getScreenWidth() / 2)
				- (bearSprite.getWidth() / 2);
		(bearSprite).setPosition(spritePosition[0],
				spritePosition[1]);

		if (animTick >= animFrames) {
			animTick = 0;
			bearSprite.nextFrame();
		}
		animTick++;
		bearSprite.paint(g);
	}

	/**
	 * Tiles groundTile just below backgroundImage. The count uses integer division, so a partial
	 * tile at the right edge is not drawn: a 176-pixel screen with 50-pixel tiles gets 3 tiles
	 * covering 150 pixels.
	 */
	protected final void drawBackground(Graphics g) {
		for (int i = 0; i < getScreenWidth() / groundTile.getWidth(); i++) {
			g.drawImage(groundTile, groundTile.getWidth() * i, backgroundImage.getHeight(),Graphics.TOP | Graphics.LEFT);
		}
	}

	/**
	 * Draws the highlighted label from the right half of menuTextImage over the selected row, at
	 * the same coordinates drawMenuItems uses for that position.
	 */
	protected final void drawSelectionArrow(Graphics g) {
		g.drawRegion(menuTextImage,(menuTextImage.getWidth()/2), (menuTextImage.getHeight()/optionCount)*optionLayout[menuLayout][selection],
									(menuTextImage.getWidth()/2),(menuTextImage.getHeight()/optionCount)-1, Sprite.TRANS_NONE,
									(getScreenWidth() - (menuTextImage.getWidth()/2)) / 2,
									getScreenHeight() - (menuTextImage.getHeight()) - layoutOffsets[1] + (( menuTextImage.getHeight()/ optionCount)*selection),
									Graphics.TOP | Graphics.LEFT);

		// arrowFrame cycles 0, 1, 2, 0, stepping once arrowTick exceeds arrowFrameDelay.
		if (arrowTick > arrowFrameDelay) {
			arrowTick = 0;

			switch (arrowFrame) {
			case 0:
				arrowFrame++;

				break;

			case 1:
				arrowFrame++;

				break;
			case 2:
				arrowFrame++;
				arrowFrame = 0;
				break;

			case 3:
				arrowFrame = 0;
				break;

			default:
				break;
			}
		}

		arrowTick++;
	}

	/**
	 * menuLayout is static, so this changes the layout for every MainMenu instance.
	 */
	public final void setMenuLayout(int layout) {
		menuLayout = layout;
	}


	/**
	 * Draws the help box with its title, then six topic rows starting at helpScrollOffset; with a
	 * 16-pixel lineHeight the rows sit at y = 60, 76, 92 and so on.
	 */
	public final void drawHelpPanel(Graphics g) {

		 TextRenderer.drawBox(g, helpTitle, helpBoxPosition, helpBoxSize,
				 helpTextPadding);
		
		 for (int i = 0; i < helpVisibleLines; i++) {
		        int yPos = helpListTop + 10 + i * lineHeight; 
		        boolean isSelected = (helpScrollOffset + i == helpScrollIndex);

		        // The selected row gets a filled light rounded rectangle with an outline, inset
		        // from the box edges.
		        if (isSelected) {
		            g.setColor(0xC2C2CE);
		            g.fillRoundRect(helpBoxPosition[0] + 5 + 1,
		                            yPos - 2,
		                            helpBoxSize[0] - 10 - 2,
		                            lineHeight,
		                            3, 3); 

		            // The OR gives 0xFFFFFF, so the outline is white.
		            g.setColor(0x000000 | 0x00FFFFFF); 
		            g.drawRoundRect(helpBoxPosition[0] + 5 + 1,
		                    yPos - 2,
		                    helpBoxSize[0] - 10 - 2,
		                    lineHeight,
		                    3, 3); 
		        }

		        textRenderer.setColor(MainCanvas.colors[1]);
		        textRenderer.drawString(g, helpOptions[helpScrollOffset + i],
		        		(getScreenWidth() - textRenderer.stringWidth(helpOptions[helpScrollOffset + i])) / 2,
		                helpListTop+ 10 + i * lineHeight,
		                Graphics.TOP | Graphics.LEFT);
		    }
		 
		 if (inHelpDetail) {
			 // The detail box's height covers at most helpVisibleLines rows plus 40; shorter texts
			 // get a box sized to their line count.
			 if (detailLines.length > helpVisibleLines) {
				 TextRenderer.drawBox(g, helpOptions[helpScrollIndex], new int[] { 10, helpTextY },
						 new int[] {getScreenWidth() - 20, (helpVisibleLines * lineHeight) + 40},
						 helpTextPadding);
			} else {
				//draw detail panel
				 TextRenderer.drawBox(g, helpOptions[helpScrollIndex], new int[] { 10, helpTextY },
						 new int[] {getScreenWidth() - 20, (detailLines.length * lineHeight) + 40},
						 helpTextPadding);
			}
			
			 // Shows at most helpVisibleLines detail lines. An up arrow appears when detailScroll
			 // > 0, and the same arrow image rotated 180 degrees appears below the box when more
			 // lines follow.
			 for (int i = 0; i < detailLines.length; i++) {
				if (i < helpVisibleLines) {
					if (detailScroll > 0) {
					//draw up arrow icon
					g.drawImage(avatarArrows,   (getScreenWidth() / 2) - (avatarArrows.getWidth() / 2), 
							helpTextY - avatarArrows.getHeight(),  
							Graphics.TOP | Graphics.LEFT);
					}
					if ((detailScroll+helpVisibleLines) < detailLines.length) {
						//draw down arrow icon
						g.drawRegion(avatarArrows, 
								0, 0,
								avatarArrows.getWidth(), avatarArrows.getHeight(),
								Sprite.TRANS_ROT180, 
								(getScreenWidth() / 2) - (avatarArrows.getWidth() / 2), helpTextY + (helpVisibleLines * lineHeight) + 40, 
								Graphics.TOP | Graphics.LEFT );
					}
					// In sub-detail mode, line i is drawn without the scroll offset; otherwise
					// line detailScroll + i is drawn.
					if (inHelpSubDetail) {
						textRenderer.setColor(MainCanvas.colors[1]);
						textRenderer.drawString(g, detailLines[i], (20), 
								(helpTextY + helpTextPadding + 10) + (i * lineHeight)+2, Graphics.TOP | Graphics.LEFT);
					} else {
						textRenderer.setColor(MainCanvas.colors[1]);
						textRenderer.drawString(g, detailLines[detailScroll+i], (20), 
								(helpTextY + helpTextPadding + 10) + (i * lineHeight)+2, Graphics.TOP | Graphics.LEFT);						
					}
				}
			}
		}
	}
	
	/**
	 * Centers the detail box vertically, based on at most helpVisibleLines rows, then raises it by
	 * 15. For example, a 208-pixel screen, a 16-pixel lineHeight and 10 lines give 104 - 48 - 15 =
	 * 41.
	 */
	public final void layoutHelpPanel() {
		if (detailLines.length > helpVisibleLines)
			helpTextY = (getScreenHeight() / 2) -
			 (((helpVisibleLines * lineHeight) / 2))-15;
		else
			helpTextY = (getScreenHeight() / 2) - 
			 (((detailLines.length * lineHeight) / 2))-15; 
	}
	
	/**
	 * The right back softkey is drawn only in detail view, matching handleCommand, where -7 acts
	 * only there.
	 */
	public final void drawHelpSoftkeys(Graphics g) {
		if (inHelpDetail) {
			g.drawImage(softkeyLeft, 0, getScreenHeight() - softkeyLeft.getHeight(), Graphics.TOP
					| Graphics.LEFT);
			g.drawImage(softkeyRight, getScreenWidth() - softkeyRight.getWidth(),
					getScreenHeight() - softkeyRight.getHeight(), Graphics.TOP
							| Graphics.LEFT);
		} else {
			g.drawImage(softkeyLeft, 0, getScreenHeight() - softkeyLeft.getHeight(), Graphics.TOP
					| Graphics.LEFT);
		}

	}

	public final int getProgress() {
		return loadProgress;
	}

	/**
	 * Clears the images and layout arrays and then requests garbage collection; paint and
	 * handleKey read these fields, so they must not run afterwards.
	 */
	public final void releaseResources() {
		
		optionLayout = null;
		
		backgroundImage = null;
		groundTile = null;
		menuTextImage = null;
		bearSheet = null;
		bearSprite = null;
		iceImage = null;
		layoutOffsets = null;
		layerPositions = null;
		spritePosition = null;
		optionLayout = null;
		System.gc();
		
	}
}
