/*
 * Stand-in for the platform's monitor (no registry serves the platform): events go to a file.
 */
package com.brinofen.mon.event;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.time.LocalDateTime;

public class HiJavaMonEvent {
	/** Appends one line, the time and the event's fields, making the file's folder. */
	public void EventSaveToFil(String path, EventInfo event) throws IOException {
		Path file = Paths.get(path);
		Files.createDirectories(file.toAbsolutePath().getParent());
		Files.write(file, (LocalDateTime.now() + "|" + event + "\n").getBytes(StandardCharsets.UTF_8),
				StandardOpenOption.CREATE, StandardOpenOption.APPEND);
	}
}
