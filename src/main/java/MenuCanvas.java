/*
 * Draws a full-screen text list that works either as a selectable menu or as a scrollable text
 * page. wrapText splits text into the items array. paint draws a header, the window of visibleRows
 * items starting at firstVisible, scroll arrows and soft-key labels. keyPressed turns the soft
 * keys into Application commands and moves the selection or the scroll position up and down.
 * exitMode decides both the soft-key labels and which commands the keys send.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class MenuCanvas extends FullCanvas
{
    public String    title, subtitle,
                        items[];
    public Font      titleFont, itemFont;
    /**
     * softKeyHeight is the bottom strip kept for soft-key labels; contentHeight is the area above
     * it. visibleRows is how many item lines fit under the header.
     */
    public int       itemCount     = 0,
                        visibleRows   = 0,
                        firstVisible  = 0,
                        softKeyHeight = 10,
                        titleColor, headerColor, itemColor, backgroundColor,
                        screenWidth, contentHeight, selected = 0;
    /**
     * selectable gives a highlighted cursor and bold medium items, instead of plain small text
     * that only scrolls. exitMode shows Select and Exit on the soft keys.
     */
    public boolean   selectable,
                        exitMode;

    public MenuCanvas(	String title, int titleColor, int headerColor,
                        int itemColor, int backgroundColor, boolean selectable,
                        String subtitle)
    {
        this.title      = title;
        this.subtitle    = subtitle;
        this.titleColor  = titleColor;
        this.headerColor = headerColor;
        this.itemColor   = itemColor;
        this.backgroundColor = backgroundColor;

        // A subtitle takes a second header line, so both header lines use the small bold font.
        if (subtitle == null)
            titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        else
            titleFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

        itemFont = selectable ? Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM) : Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        this.selectable = selectable;

        screenWidth     = this.getWidth();
        contentHeight   = this.getHeight() - softKeyHeight;
        // Takes away one or two title lines plus 6 px for the arrow strip. Example: a height of
        // 208 gives contentHeight 198; with a 15 px title font and no subtitle, (198 - 15 - 6) /
        // 15 = 11 rows.
        visibleRows     = (contentHeight - titleFont.getHeight() * (subtitle != null ? 2 : 1) - 6)/ itemFont.getHeight();
        this.exitMode    = false;
    }

    // Splits the text into lines at '\n' and wraps words to fit the screen width
    public final void wrapText(String text)
    {
        // Resets the selection and the scroll to the top, so a caller that wants to keep the
        // cursor must set selected after this call.
        int     nextNewline, nextSpace, lastBreak = 0, i = 0;
        itemCount      = 0;
        firstVisible   = 0;
        selected       = 0;
        Vector strings = new Vector();


        while (i < text.length())
        {
            nextNewline = text.indexOf('\n', i);        
            if (nextNewline < 0)
                nextNewline = text.length();

            // Adds one word per pass. lastBreak marks the start of the current line; if the text
            // up to the end of the next word is wider than screenWidth - 8, the line is cut just
            // before that word.
            while (i < nextNewline)
            {
                nextSpace = text.indexOf(' ', i);
                if (nextSpace < 0)
                    nextSpace = text.length();
                if (nextNewline < nextSpace)
                {
                    nextSpace = nextNewline;
                }
                // The i > lastBreak test stops an empty line from being added when a single word
                // is already too wide; that word stays alone on its own line.
                if (i > lastBreak && itemFont.stringWidth(text.substring(lastBreak,nextSpace)) > screenWidth - 8)
                {
                    strings.addElement(text.substring(lastBreak, i));
                    lastBreak = i;
                }
                i = nextSpace + 1;
            }

            // Adds the rest of the paragraph. Two newlines in a row, as in "a\n\nb", produce an
            // empty item, while a final newline adds no extra item.
            strings.addElement(text.substring(lastBreak, nextNewline));
            i = lastBreak = nextNewline + 1;
        }

        itemCount = strings.size();
        items = new String[ itemCount ];

        for (i = 0; i < itemCount; i++)
        {
            items[i] = (String)strings.elementAt(i);
        }
    }

    public final void paint(Graphics g)
    {
        // Header height: one or two title lines, plus one pixel.
        int yOffset = (titleFont.getHeight() * (subtitle == null ? 1 : 2)) + 1;
        g.setColor(backgroundColor);
        g.fillRect(0, 0, screenWidth, contentHeight);

        g.setColor(headerColor);
        g.fillRect(0, 0, screenWidth, yOffset);
        // The header gets a lighter outline and darker bottom and right edges for a raised look.
        g.setColor(headerColor | 0x00AAAAAA);
        g.drawRect(0, 0, screenWidth, yOffset - 1);
        g.setColor(headerColor & 0x00555555);
        g.drawLine(0, yOffset - 1, screenWidth, yOffset - 1);
        g.drawLine(screenWidth - 1, yOffset - 1, screenWidth - 1, 0);

        g.setFont(titleFont);
        g.setColor(titleColor);
        g.drawString(title, screenWidth / 2, 1, Graphics.HCENTER | Graphics.TOP);

        // Leaves a one-pixel gap between the header and the first item.
        yOffset++;

        if (subtitle != null)
        {
            g.drawString(subtitle, screenWidth / 2, 1 + titleFont.getHeight(), Graphics.HCENTER | Graphics.TOP);
        }
        g.setFont(itemFont);

        for (int i = 0; i < visibleRows && i < itemCount; i++)
        {
            // Items are indexed relative to firstVisible, so the highlight follows selected only
            // while it is inside the visible window.
            if (selectable && firstVisible + i == selected)
            {
                g.setColor(0x00400000);
                g.fillRect(0, yOffset, screenWidth, itemFont.getHeight());
                g.setColor(0x00FFFFFF);
            }
            else
            {
                g.setColor(itemColor);
            }
            g.drawString(items[firstVisible + i], 4, yOffset, Graphics.LEFT | Graphics.TOP);
            yOffset += itemFont.getHeight();
        }

        // A white 6 px strip at the bottom of the content area holds the scroll arrows.
        g.setColor(0x00FFFFFF);
        g.fillRect(0, contentHeight - 6, screenWidth, 6);
        g.setColor(0x00000000);

        // An upward triangle of four lines shows that there are items above the window.
        if ((firstVisible > 0))
        {
            for (int i = 0; i < 4; i++)
            {
                g.drawLine(screenWidth / 2 - 7 + i, contentHeight - 1 - i, screenWidth / 2 - i, contentHeight - 1 - i);
            }
        }

        // A downward triangle shows that there are items below the window.
        if ((firstVisible + visibleRows < itemCount))
        {
            for (int i = 0; i < 4; i++)
            {
                g.drawLine(screenWidth / 2 + i, contentHeight - 5 + i, screenWidth / 2 + 7 - i, contentHeight - 5 + i);
            }
        }
        drawSoftKeys(g);
    }

    public final void drawSoftKeys(Graphics g)
    {
        g.setColor(0x00FFFFFF);
        g.fillRect(0, contentHeight, screenWidth, softKeyHeight);
        g.setFont(Font.getFont(
            Font.FACE_SYSTEM,
            Font.STYLE_ITALIC,
            Font.SIZE_SMALL
        ));
        g.setColor(0x00000000);
        // The labels match keyPressed: OK alone when there is no subtitle, Select and Back with a
        // subtitle, Select and Exit in exitMode.
        if (!exitMode) {
            if (subtitle == null) {
                g.drawString("OK", 0, contentHeight + softKeyHeight, Graphics.LEFT | Graphics.BOTTOM);
            } else {
                g.drawString("Select",0, contentHeight + softKeyHeight, Graphics.LEFT | Graphics.BOTTOM);
                g.drawString("Back", screenWidth, contentHeight + softKeyHeight, Graphics.RIGHT | Graphics.BOTTOM);
            }
        } else {
            g.drawString("Select", 0, contentHeight + softKeyHeight, Graphics.LEFT | Graphics.BOTTOM);
            g.drawString("Exit", screenWidth, contentHeight + softKeyHeight, Graphics.RIGHT | Graphics.BOTTOM);
        }
    }


    public final void keyPressed(int key)
    {
        // -6 is the left soft key, -7 the right one, -5 the select key
        if(key == -7)
        {
            // Key -7 exits in exitMode, goes back on subtitled menus, and does nothing on plain
            // text pages.
            if (exitMode) Application.instance.commandAction(Application.instance.exitCommand, this);
            else
                if (subtitle != null) Application.instance.commandAction(Application.instance.backCommand, this);
        }
        else if (key == -6 || key == -5)
        {
            if (exitMode) Application.instance.commandAction(Application.instance.selectCommand, this);
            else
                if (subtitle != null) Application.instance.commandAction(Application.instance.selectCommand, this);
                else
                    Application.instance.commandAction(Application.instance.okCommand, this);
        }
        // Soft-key handling does not return, so the same key is also checked as a game action
        // below.
        int action = 0;
        try
        {
            action = getGameAction(key);
        }
        catch(IllegalArgumentException ec)
        {
            // getGameAction throws IllegalArgumentException for key codes that are not valid, and
            // such keys are ignored.
            return;
        }

        switch(action)
        {
            case UP:
                if (selectable)
                {
                    Application.playSound(1);
                    if (selected > 0) selected--;
                    // Scrolls up when the selection moves above the window.
                    firstVisible = firstVisible > selected ? selected : firstVisible;
                }
                else if (firstVisible > 0) firstVisible--;
                break;

            case DOWN:
                if (selectable)
                {
                    Application.playSound(1);
                    if (selected < itemCount - 1) selected++;
                    // Scrolls so the selection becomes the last visible row. Example: with
                    // visibleRows 5 and firstVisible 0, moving selected to 5 gives 0 + 5 <= 5, so
                    // firstVisible becomes 1 and rows 1 to 5 are shown.
                    firstVisible = firstVisible + visibleRows <= selected ? (selected - visibleRows) + 1 : firstVisible;
                }
                else if ((firstVisible + visibleRows) < itemCount) firstVisible++;
                break;

            default:
                // Other keys return without repainting.
                return;
        }

        repaint();
        serviceRepaints();
    }

    /**
     * Only the scroll position is reset; selected keeps its value.
     */
    public final void resetScroll()
    {
        firstVisible = 0;
    }
}
