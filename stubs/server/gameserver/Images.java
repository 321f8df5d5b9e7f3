/*
 * Stand-in for the game's server (it is not part of the game and is never shipped): the item images
 * that answers point at (GET /images/<name>). Each is drawn here, not stored: a small square of one
 * colour that the name picks, so that items tell apart.
 */
package gameserver;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

public class Images {

	static final int SIZE = 48;

	/** The PNG image for the name. */
	public static byte[] png(String name) {
		Color colour = Color.getHSBColor((name.hashCode() & 0xff) / 256f, 0.6f, 0.8f);
		BufferedImage image = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < SIZE; y++) {
			for (int x = 0; x < SIZE; x++) {
				image.setRGB(x, y, colour.getRGB());
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(image, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}
}
