package app.device;

public class Rc4Cipher {

    public static byte hexCharToByte(char ch) {
        return (byte) "0123456789ABCDEF".indexOf(ch);
    }

    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.equals("")) {
            return null;
        }
        hex = hex.toUpperCase();
        int len = hex.length() / 2;
        char[] bytes = hex.toCharArray();
        byte[] hexResult = new byte[len];
        for (int i = 0; i < len; i++) {
            hexResult[i] = (byte) ((hexCharToByte(bytes[i * 2]) << 4) | hexCharToByte(bytes[i * 2 + 1]));
        }
        return hexResult;
    }

    public static String decryptHex(String hex, String password) {
        byte[] data = hexToBytes(hex);
        return new String(rc4Crypt(data, password));
    }

    public static byte[] rc4Crypt(byte[] data, String password) {
        byte[] result = new byte[data.length];
        try {
            byte[] SBox = createSBox(password);
            int i = 0;
            int j = 0;
            for (int k = 0; k < data.length; k++) {
                int mask = 0xff;
                i += 1;
                i = i & mask;
                j = (SBox[i] & mask) + j;
                j = j & mask;
                byte temp = SBox[i];
                SBox[i] = SBox[j];
                SBox[j] = temp;
                int t = ((SBox[i] & mask) + (SBox[j] & mask)) & mask;
                byte keyByte = SBox[t];
                result[k] = (byte) (keyByte ^ data[k]);
            }
        } catch (Exception e) {
        }
        return result;
    }

    public static byte[] createSBox(String password) {
        byte[] key = password.getBytes();
        int mask = 0xff;
        byte[] SBox = new byte[256];
        for (int k = 0; k < 256; k++) {
            SBox[k] = (byte) k;
        }
        if (key.length == 0) {
            return null;
        }
        int j = 0;
        for (int i = 0; i < 256; i++) {
            j = (j + (SBox[i] & mask) + (key[i % key.length] & mask)) & mask;
            byte temp = SBox[i];
            SBox[i] = SBox[j];
            SBox[j] = temp;
        }
        return SBox;
    }
}
