/*
 * Masks the last two parts of a separator-delimited address with x. Subclasses supply the split
 * regex and the literal separator used to join.
 */
package net.calnovan;

/**
 *
 * Masks components of input token
 */
public abstract class SeparatorMasker implements Masker {

    public abstract String separatorRegex();

    public abstract String separator();

    @Override
    public String mask(String address) {
        if (address == null || address.isEmpty()) return address;
        String[] addressComponents = address.split(separatorRegex());
        StringBuilder resultBuilder = new StringBuilder();
        int mask_index = addressComponents.length - 2;
        for (int i = 0; i < addressComponents.length; i ++) {
            if (i < mask_index) {
                resultBuilder.append(addressComponents[i]);
            }
            else {
                resultBuilder.append("x");
            }
            if (i < addressComponents.length - 1) {
                resultBuilder.append(separator());
            }
        }
        return resultBuilder.toString();
    }
}
