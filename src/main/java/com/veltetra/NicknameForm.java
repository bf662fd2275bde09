/*
 * Asks the player for a nickname in a native form and gives the trimmed entry to the game canvas.
 * The constructor builds the form from the static titleText, fieldLabel and okLabel, so those must
 * be set first, and makes the form the current display at once. commandAction then hands the name
 * and a score page task to the canvas and switches the display back to it.
 */
package com.veltetra;

import com.al.bpgamedev.GameCanvas;
import com.al.bpgamedev.GameMIDlet;
import com.al.bpgamedev.util.Task;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class NicknameForm implements CommandListener
{
       Command      okCommand, cancelCommand;
       TextField    nameField;
       Form         form;
       GameMIDlet   midlet;
       GameCanvas   game;

       public static String titleText;
       public static String fieldLabel;
       public static String okLabel;

       public NicknameForm(GameCanvas game, GameMIDlet midlet)
       {
              this.game = game;
              form = new Form(titleText);
              // The field starts with the text Empty and accepts at most five characters.
              nameField = new TextField( fieldLabel, "Empty", 5, TextField.ANY);
              okCommand = new Command( okLabel, Command.OK, 0);
              cancelCommand = new Command("", Command.CANCEL, 0);

              form.append(nameField);
              form.addCommand(cancelCommand);
              form.addCommand(okCommand);

              form.setCommandListener(this);

              this.midlet = midlet;
              Display d = Display.getDisplay(midlet);
              d.setCurrent(form);
       }

       public void commandAction(Command command, Displayable display)
       {
              // Only the OK command is acted on; any other, including the blank-labelled cancel,
              // leaves the form showing.
              if (command.getCommandType() == Command.OK)
              {
                     ((MainCanvas)game).setPlayerName(nameField.getString().trim());
                     ((MainCanvas)game).handleForm(Task.create("Score Page"));

                     Display d = Display.getDisplay(midlet);
                     d.setCurrent(game);
              }
       }
}
