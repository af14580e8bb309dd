// Stand-in for Minecraft's Identifier (net.minecraft.resources.Identifier): a namespaced path.
package net.minecraft.resources;

public record Identifier(String namespace, String path) {

    /**
     * Minecraft throws its own runtime exception type here, not IllegalArgumentException.
     */
    public Identifier {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Non [a-z0-9_.-] character in identifier: " + namespace + ":" + path);
        }
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
