package de.elbevia.gui;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

public class GuiLoggingAppender extends AppenderSkeleton {
	
	/**
	 * Only the ElbeviaGui constructor sets this field. An appender built with the boolean
	 * constructor has it null.
	 */
	ElbeviaGui gui;
	
	public GuiLoggingAppender(ElbeviaGui gui) {
		this.gui = gui;
	}
	
	public GuiLoggingAppender(boolean isActive) {
		super(isActive);
	}

	@Override
	protected void append(LoggingEvent event) {
		// The cast assumes every message logged through this appender is a String. Any other
		// message object makes it fail.
		String msg = (String) event.getMessage();
		gui.appendLogText(msg);
	}

	@Override
	public void close() {
		// do nothing, nothing to close

	}

	@Override
	public boolean requiresLayout() {
		// Layouts are not applied, since the raw message text is passed straight to the GUI.
		return false;
	}

}
