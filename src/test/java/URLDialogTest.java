/*
 * Builds URLDialog directly and fires ActionEvents at its text field and button, checking what
 * getURL returns after Enter and after Cancel.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.awt.Button;
import java.awt.Component;
import java.awt.Frame;
import java.awt.TextField;
import java.awt.event.ActionEvent;

import org.junit.After;
import org.junit.Test;

public class URLDialogTest {

	Frame frame = new Frame();

	@After
	public void close() {
		frame.dispose();
	}

	Component find(Viewer.URLDialog dialog, Class<?> type) {
		// Only direct children are searched, and the first one of the type is returned.
		for (Component c : dialog.getComponents())
			if (type.isInstance(c))
				return c;
		throw new AssertionError("no " + type.getSimpleName());
	}

	void press(Component c, String command) {
		c.dispatchEvent(new ActionEvent(c, ActionEvent.ACTION_PERFORMED, command));
	}

	@Test
	public void enterTakesTypedUrl() {
		Viewer.URLDialog dialog = new Viewer.URLDialog(null, frame, "Open URL ...");
		TextField field = (TextField) find(dialog, TextField.class);
		field.setText("file:/tmp/a.fits");
		// An ActionEvent from the field, as Enter sends, carries its text as the command.
		press(field, field.getText());
		assertEquals("file:/tmp/a.fits", dialog.getURL());
	}

	@Test
	public void cancelGivesNoUrl() {
		Viewer.URLDialog dialog = new Viewer.URLDialog(null, frame, "Open URL ...");
		((TextField) find(dialog, TextField.class)).setText("file:/tmp/a.fits");
		press(find(dialog, Button.class), "Cancel");
		// Text was typed before cancelling, yet no URL is given.
		assertNull(dialog.getURL());
	}
}
