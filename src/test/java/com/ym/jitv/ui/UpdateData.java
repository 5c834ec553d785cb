package com.ym.jitv.ui;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The backend replacement's data with another latest phone-app version: a copy of
 * stubs/backend.json named by stub.backend.data, which the server reads on each request.
 */
final class UpdateData {

    private static final String PROPERTY = "stub.backend.data";

    private UpdateData() {
    }

    static void latestVersionCode(int versionCode) throws Exception {
        String data = new String(Files.readAllBytes(new File("stubs/backend.json").toPath()), StandardCharsets.UTF_8);
        String changed = data.replaceFirst("(\"mobileApp\": \\{\\s*\"versionCode\": )\\d+", "$1" + versionCode);
        if (changed.equals(data)) {
            throw new IllegalStateException("no mobileApp versionCode in stubs/backend.json");
        }
        File copy = File.createTempFile("backend", ".json");
        copy.deleteOnExit();
        Files.write(copy.toPath(), changed.getBytes(StandardCharsets.UTF_8));
        System.setProperty(PROPERTY, copy.getAbsolutePath());
    }

    static void restore() {
        System.clearProperty(PROPERTY);
    }
}
