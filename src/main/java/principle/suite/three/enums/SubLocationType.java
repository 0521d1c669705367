/*
 * Lists sub-location types with codes 0 to 2; fromString turns a code string such as "2" into the
 * constant name Retail_Store, or returns null when nothing matches.
 */
package principle.suite.three.enums;

public enum SubLocationType {
    NotSet(0),
    General(1),
    Retail_Store(2);

    int subLocationType;

    SubLocationType(int type) {
        this.subLocationType = type;
    }

    public static String fromString(String text){
        if(text != null){
            for (SubLocationType type : SubLocationType.values()) {
                if(text.equalsIgnoreCase(String.valueOf(type.subLocationType))){
                    return type.name();
                }
            }
        }
        return null;
    }
}
