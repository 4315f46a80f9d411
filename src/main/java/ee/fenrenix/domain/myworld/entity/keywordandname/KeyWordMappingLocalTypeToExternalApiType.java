package ee.fenrenix.domain.myworld.entity.keywordandname;

/**
 * The keyWordType numbers the server uses for each kind of keyword.
 */
public enum KeyWordMappingLocalTypeToExternalApiType {
    TITLE(1), SERIES(2), ACTORS(3), DIRECTORS(4);

    private final int type;

    KeyWordMappingLocalTypeToExternalApiType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
