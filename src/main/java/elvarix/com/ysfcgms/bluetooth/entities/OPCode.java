/*
 * Operation byte that starts every request frame. The constants are SET, GET and AUTO, whose
 * values are 0x61, 0x62 and 0x63 (decimal 97, 98 and 99). Each value is made by parsing hex text
 * into an int and then parsing that int's decimal text into a Byte.
 */
package elvarix.com.ysfcgms.bluetooth.entities;

public enum OPCode {

    SET("SET", Byte.valueOf("" + Integer.parseInt("61", 16))),
    GET("GET", Byte.valueOf("" + Integer.parseInt("62", 16))),
    AUTO("AUTO", Byte.valueOf("" + Integer.parseInt("63", 16)));

    private String name;
    private Byte value;

    OPCode(String name, Byte value) {
        this.name = name;
        this.value = value;
    }

    public Byte getValue() {
        return value;
    }

    public void setValue(Byte value) {
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Maps 97 to 99 back to their constants. Any other byte returns null, and a null argument
     * throws when it is unboxed.
     */
    public static OPCode valueOf(Byte value){

        switch (value){
            case 97:
                return SET;
            case 98:
                return GET;
            case 99:
                return AUTO;
        }
        return null;
    }

}
