/*
 * Draws text either from a glyph sheet image described by a small binary table or, once createFont
 * has set one, with the platform font, which then takes precedence in every method. loadGlyphs
 * reads four header bytes, a map from character byte to glyph number, and seven bytes per glyph.
 * Measuring and drawing both look each character up in that map and step right by its advance plus
 * letterSpacing. Sheet drawing clips to one glyph rectangle at a time and then restores the
 * caller's clip.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BitmapFont
{
	private Font	font;
	private int	color = 0xFFFFFF;
	private int	shadowColor = 0x808080;
	private int shadowOffsetX = 0;
	private int shadowOffsetY = 0;

	public int		height, ascent, descent;
	public int		glyphCount;
	public byte[]	charIndex;
	public byte[]	glyphData;

	public Image 	image;
	public int		letterSpacing = 0;

	public BitmapFont(Image image)
	{
		this.image = image;
	}
	
	public int drawCentered (Graphics g, int width, int y, String s, int anchor)
	{
		// Centres the string in a span of the given width that starts at x = 0.
		int x = (width - getStringWidth(s)) >> 1;
		drawAligned(g, s, x, y, anchor);	
		return x;
	}

	// optional: create a font from phone's system
	public BitmapFont() {}

	public void createFont(int face, int style, int size)
	{
		font = Font.getFont(face, style, size);
	}

	public void loadResource(String filename)
	{
		InputStream in = this.getClass().getResourceAsStream("/" + filename);
		loadGlyphs(in);
	}

	public void loadGlyphs(InputStream in)
	{
		try
		{
			DataInputStream ds = new DataInputStream(in);
			height		= ds.read();
			ascent		= ds.read();
			descent		= ds.read();
			glyphCount	= ds.read();

			charIndex = new byte[256];
			for (int i = 0; i < 256; i++)
			{
				// The value 255 marks a character with no glyph; measuring and drawing skip it
				// entirely.
				charIndex[i] = (byte) 255;
			}

			for (int i = 0; i < glyphCount; i++)
			{
				int charCode = ds.read();
				// A character code listed twice keeps the later glyph number.
				charIndex[charCode] = (byte) i;
			}

			// 7 bytes per glyph: source x, source y, offset x, offset y, width, height, advance
			glyphData = new byte[glyphCount * 7];
			GameScreen.readFully(ds, glyphData, glyphCount * 7);

			ds.close();
			System.gc();
		}
		catch (Exception e)
		{
			// A font that cannot be read falls back to the phone's own font.
			createFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
			try
			{
				in.close();
			}
			catch (Exception closeFailure)
			{
			}
		}
	}

	public int getHeight()
	{
		// The system font wins, then the loaded glyph height, and 0 when neither is present.
		return (font != null ? font.getHeight() : glyphData != null ? height : 0);
	}

	public void setColor(int rgb)
	{
		color = rgb;
	}

	public int getSubstringWidth(String s, int offset, int len)
	{
		int width = 0;

		if (font != null)
		{
			width += font.substringWidth(s, offset, len);
		}
		else
		{
			for (int i = offset; i < offset + len; i++)
			{
				int ch = s.charAt(i);
				// Only the low byte of the character is used, so U+0141 looks up the same glyph as
				// 'A' (0x41).
				int index = charIndex[ ch & 0xFF ] & 0xFF;
				if (index != 0xFF)
				{
					// With an advance of 6 and letterSpacing of 1, "abc" measures 21, including
					// spacing after the last character.
					width += (glyphData[index * 7 + 6] & 0xFF)
					+ letterSpacing;
				}
			}
		}

		return width;
	}

	public final int getStringWidth(String s)
	{
		return getSubstringWidth(s, 0, s.length());
	}

	public final void drawString(Graphics g, String s, int x, int y)
	{
		drawAligned(g, s, x, y, 0);
	}

	public void drawAligned(Graphics g, String s, int x, int y, int anchor)
	{	  
		drawSubstring(g, s, 0, s.length(), x, y, anchor);
	}

	public void drawSubstring(Graphics g, String s, int offset, int len, int x, int y, int anchor)
	{
		if (font == null)
		{
			// RIGHT is checked before HCENTER, and x ends up as the left edge of the text.
			if ((anchor & Graphics.RIGHT) != 0)
			{
				x -= getSubstringWidth(s, offset, len);
			}
			else if ((anchor & Graphics.HCENTER) != 0)
			{
				x -= getSubstringWidth(s, offset, len) / 2;
			}

			// For a height of 12, BOTTOM moves y up 12 and VCENTER moves it up 6; if both bits are
			// set, both shifts apply.
			if ((anchor & Graphics.BOTTOM) != 0)
			{
				y -= height;
			}
			if ((anchor & Graphics.VCENTER) != 0)
			{
				y -= height / 2;
			}

			//Save old clip
			int clipX 		= 	g.getClipX();
			int clipY 		= 	g.getClipY();
			int clipWidth 	= 	g.getClipWidth();
			int clipHeight 	= 	g.getClipHeight();

			for (int idx = offset; idx < offset + len; idx++)
			{
				char ch = s.charAt(idx);
				int index = charIndex[ch & 0xFF] & 0xFF;
				if (index != 0xFF)
				{
					//Get char info from data
					int tableIndex = index * 7;
					int offsetX    = glyphData[tableIndex+2] & 0xFF;
					int offsetY    = glyphData[tableIndex+3] & 0xFF;
					int w          = glyphData[tableIndex+4] & 0xFF;
					int h          = glyphData[tableIndex+5] & 0xFF;
					int u    = glyphData[tableIndex+0] & 0xFF;
					int v    = glyphData[tableIndex+1] & 0xFF;
					int advance    = glyphData[tableIndex+6] & 0xFF;
		
					// Spaces only advance the pen.
					if (ch != ' ')
					{
						//Update clip
						g.clipRect(x + offsetX,y + offsetY,w,h);

						//Draw image
						g.drawImage(this.image,x - u + offsetX,y - v + offsetY,Graphics.TOP | Graphics.LEFT);

						//Restore clip
						g.setClip(clipX,clipY,clipWidth,clipHeight);
					}

					//Next char
					x += advance + letterSpacing;
				}
			}

			g.setClip(clipX,clipY,clipWidth,clipHeight);
		}
		else
		{
			g.setFont(font);

			if ((anchor & Graphics.VCENTER) != 0)
			{
				y -= font.getHeight() / 2;
				// MIDP does not accept VCENTER for text, so y is moved up by half the height and
				// TOP is used instead.
				anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
			}

			if ((shadowOffsetX != 0) || (shadowOffsetY != 0))
			{
				// The shadow is drawn first, so the main text covers it.
				g.setColor(shadowColor);
				g.drawSubstring(s, offset, len, x + shadowOffsetX,
								y + shadowOffsetY, anchor);
			}

			g.setColor(color);
			g.drawSubstring(s, offset, len, x, y, anchor);
		}
	}
}
