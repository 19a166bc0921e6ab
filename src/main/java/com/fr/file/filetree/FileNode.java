package com.fr.file.filetree;

/**
 * A file or folder of an environment, named by its path relative to the environment.
 */
public class FileNode {

    private String envPath;
    private boolean isDir;

    public FileNode(String envPath, boolean isDir) {
        this.envPath = envPath;
        this.isDir = isDir;
    }

    /**
     * @return the path relative to the environment
     */
    public String getEnvPath() {
        return envPath;
    }

    public boolean isDirectory() {
        return isDir;
    }

    /**
     * The last part of the path, e.g. "a.cpt" for "reportlets/demo/a.cpt".
     */
    public String getName() {
        // Backslashes also count as separators, so "reportlets\demo\a.cpt" gives "a.cpt". A path
        // without a separator is its own name, since -1 + 1 = 0.
        String path = envPath.replace('\\', '/');
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Whether this is a file whose name ends with the given extension, e.g. "cpt".
     */
    public boolean isFileType(String type) {
        // A folder never matches, even one named "x.cpt". The dot keeps "cpt" from matching
        // "acpt".
        return !isDir && getName().endsWith("." + type);
    }
}
