/*
 * Unpacks one status byte into eight Boolean flags, from zero for bit 0 (mask 0x01) up to seven
 * for bit 7 (mask 0x80). fromByte derives all eight flags together. The eight-argument constructor
 * and the setters let callers build or change an instance by hand. The no-argument constructor
 * leaves every flag null.
 */
package elvarix.com.ysfcgms.bluetooth.entities;

public class THStatus {

    private Boolean zero;
    private Boolean one;
    private Boolean two;
    private Boolean three;
    private Boolean four;
    private Boolean five;
    private Boolean six;
    private Boolean seven;

    public THStatus() {
    }

    public THStatus(Boolean zero, Boolean one, Boolean two, Boolean three, Boolean four, Boolean five, Boolean six, Boolean seven) {
        this.zero = zero;
        this.one = one;
        this.two = two;
        this.three = three;
        this.four = four;
        this.five = five;
        this.six = six;
        this.seven = seven;
    }

    public Boolean getZero() {
        return zero;
    }

    public Boolean getOne() {
        return one;
    }

    public Boolean getTwo() {
        return two;
    }

    public Boolean getThree() {
        return three;
    }

    public Boolean getFour() {
        return four;
    }

    public Boolean getFive() {
        return five;
    }

    public Boolean getSix() {
        return six;
    }

    public Boolean getSeven() {
        return seven;
    }

    public void setZero(Boolean zero) {
        this.zero = zero;
    }

    public void setOne(Boolean one) {
        this.one = one;
    }

    public void setTwo(Boolean two) {
        this.two = two;
    }

    public void setThree(Boolean three) {
        this.three = three;
    }

    public void setFour(Boolean four) {
        this.four = four;
    }

    public void setFive(Boolean five) {
        this.five = five;
    }

    public void setSix(Boolean six) {
        this.six = six;
    }

    public void setSeven(Boolean seven) {
        this.seven = seven;
    }

    /**
     * First maps the signed byte into 0..255; for example, -123 becomes 133, which is 0x85. That
     * value sets zero, two and seven to true and the rest to false. A null argument throws when it
     * is unboxed.
     */
    public static THStatus fromByte(Byte thStatus) {

        int num = thStatus;

        if (thStatus < 0) {

            num = 256 + thStatus;
        }

        THStatus status = new THStatus();
        status.setZero((num&0x01)!=0);
        status.setOne((num&0x02)!=0);
        status.setTwo((num&0x04)!=0);
        status.setThree((num&0x08)!=0);
        status.setFour((num&0x10)!=0);
        status.setFive((num&0x20)!=0);
        status.setSix((num&0x40)!=0);
        status.setSeven((num&0x80)!=0);
        return status;
    }

    /**
     * Prints the flags from seven down to zero, highest bit first, so 0x85 gives "true false false
     * false false true false true". Unset flags print as "null".
     */
    @Override
    public String toString() {
        return getSeven()+" "+getSix()+" "+getFive()+" "+getFour()+" "+getThree()+" "+getTwo()+" "+getOne()+" "+getZero();
    }
}
