/*
 * Decodes a 24-hex-digit SGTIN-96 EPC into its item reference, serial number and an EAN-13 code.
 * The hex becomes a 96-character bit string, and its header and 3-bit partition are checked. The
 * partition then fixes where the company prefix ends and the item reference begins, with both
 * fields ending at bit 58. Each field is range-checked against its digit count. Any failed check
 * logs an error and returns null.
 */
package principle.suite.three.rfid_decoder;

import android.util.Log;

import java.math.BigInteger;
import java.util.HashMap;
import java.util.Map;

public class DecoderRFID {

    private static final String SGTIN_96_BIN_HEADER = "00110000";
    private static final Integer BIN = 2;
    private static final Integer HEX = 16;
    private static final Integer SGTIN_96_LENGTH_BITS = 96;
    private static final Integer SGTIN_96_LENGTH_HEX = 24;


    //Handy private functions

    private static int[] getPartitionsByPartitionValue(int value, HashMap<Integer,int[]> partitions) {
        // Finds the row whose first element equals the partition value and overwrites that element
        // with the row's key, giving {digit count, bit count, ...}; it writes into the map's own
        // array, which decode rebuilds on each call.
        for (Map.Entry<Integer, int[]> entry : partitions.entrySet())
        {
            if(entry.getValue()[0]==value){
                int[] partitionValues = entry.getValue();
                partitionValues[0]=(int)entry.getKey();
                return partitionValues;
            }
        }
        throw new IllegalArgumentException("invalid partition value");
    }

    private static String zeroFill(String input, int digits){
        // A new char array of the missing length is all '\0', which replace turns into '0' padding
        // on the left.
        return input.length() < digits ? new String(new char[digits - input.length()]).replace('\0', '0') + input : input;
    }

    private static String hexToBinary(String hex){
        // BigInteger drops leading zeros, so the result can be shorter than four bits per hex
        // digit; decode pads it back to 96.
        return new BigInteger(hex, HEX).toString(BIN);
    }

    private static Long binaryToLong(String binary){
        return Long.parseLong(binary, BIN);
    }

    private static Integer binaryToInt(String binary){
        return Integer.parseInt(binary, BIN);
    }

    //The decoder!
    public static HashMap<String, String> decode(String epcHex) {

        // Keyed by company prefix digit count; each row holds the partition value, then the
        // company prefix bit count, then the item reference bit and digit counts; the two bit
        // counts always sum to 44.
        HashMap<Integer, int[]> PARTITIONS = new HashMap<Integer, int[]>() {{
            put(12, new int[] {0, 40, 4, 1});
            put(11, new int[] {1, 37, 7, 2});
            put(10, new int[] {2, 34, 10, 3});
            put(9, new int[] {3, 30, 14, 4});
            put(8, new int[] {4, 27, 17, 5});
            put(7, new int[] {5, 24, 20, 6});
            put(6, new int[] {6, 20, 24, 7});
        }};

        Log.d("EPC Value", epcHex);
        if(epcHex.length()!=SGTIN_96_LENGTH_HEX){
            Log.e("Error", "EPC must be 24 characters long");
            return null;
        }

        String epcBin = zeroFill(hexToBinary(epcHex),SGTIN_96_LENGTH_BITS);
        String header = epcBin.substring(0, 8);
        if(!header.equals(SGTIN_96_BIN_HEADER)){
            Log.e("Error", "EPC header is not SGTIN-96");
            return null;
        }
        // Bits 8 to 10 are skipped; bits 11 to 13 hold the partition, and 7 is the only 3-bit
        // value rejected.
        Integer partition = binaryToInt(epcBin.substring(11, 14));
        if(partition>6){
            Log.e("Error", "Partition value cannot be greater than 6");
            return null;
        }
        // After lookup, [0] holds the company prefix digit count and [1] its bit count
        int[] partitionValues= getPartitionsByPartitionValue(partition,PARTITIONS);
        Integer companyPrefixStartOffset = partitionValues[1];
        Integer companyPrefixEndOffset = 58;
        Integer companyPrefixLength = partitionValues[0];
        Integer itemReferenceStartOffset = companyPrefixStartOffset;
        Integer itemReferenceEndOffset = companyPrefixEndOffset;
        // Partition 5 selects the row keyed 7: the prefix is bits 14 to 37 (24 bits) and must be
        // below 10^7, and the item reference is bits 38 to 57 with 6 digits.
        Long companyPrefix = binaryToLong(epcBin.substring(14, 14 + companyPrefixStartOffset));
        if(companyPrefix >= Math.pow(10, companyPrefixLength)) {
            Log.e("Error", "Company Prefix exceeded specified length");
            return null;
        }
        String companyPrefixPadded = zeroFill(companyPrefix.toString(),companyPrefixLength);
        // Prefix and item reference share 13 digits, the item reference's first digit being the
        // indicator.
        Integer itemReferenceLength = 13 - companyPrefixLength;
        Integer itemReferenceDec = binaryToInt(epcBin.substring(14 + itemReferenceStartOffset, itemReferenceEndOffset));
        if (itemReferenceDec  >= Math.pow(10, itemReferenceLength)){
            Log.e("Error", "Item Reference and Indicator exceeded specified length");
            return null;
        }

        String itemReference = zeroFill(itemReferenceDec.toString(),itemReferenceLength);
        String itemIndicator = itemReference.substring(0,1);
        //Encoding EAN-13
        String ean12 = companyPrefixPadded+itemReference.substring(1);
        int evenMult = 3;
        int oddMult = 1;
        int checksum = 0;

        // Positions count from the left starting at 1: even positions weigh 3, odd ones 1. For
        // 123456789012 the odd digits sum to 26 and the even ones to 22, so the total is 26 + 66 =
        // 92.
        for(int i = ean12.length(); i>0;i--){
            int digitInt = Integer.parseInt(ean12.substring(i-1,i));
            Boolean checker = ((i%2)==0);
            if (checker){
                checksum += digitInt * evenMult;
            }else{
                checksum += digitInt * oddMult;
            }
        }

        checksum = checksum%10;
        // 92 % 10 = 2 gives check digit 8; the outer % 10 maps a total ending in 0 to 0, not 10.
        checksum = (10-checksum)%10;
        String ean13 = ean12+checksum;

        // The last 38 bits, 58 to 95, fit in a long.
        Long serialNumber = binaryToLong(epcBin.substring(itemReferenceEndOffset));

        HashMap<String,String> decodedValues = new HashMap<String,String>();
        decodedValues.put("item_reference",itemReference);
        decodedValues.put("serial_number",serialNumber.toString());
        decodedValues.put("EAN13",ean13);
        return decodedValues;
    }
}
