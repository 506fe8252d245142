/*
 * Turns primitive and object arrays of one or two dimensions into readable text, paired with their
 * sizes, for use by the logger. formatTwoDimArray picks the row type with instanceof, renders each
 * row through formatArray and puts each row on its own line. formatArray writes every element
 * followed by a comma and a tab, then swaps the last separator for a closing bracket. Object
 * elements go through ObjectFormatter.format. Any value not matched by a primitive branch is cast
 * to an object array, so other types fail with ClassCastException.
 */
package cn.elreza.gamepad.utils;

import android.util.Pair;

final class ArrayFormatter {

    /**
     * Returns ((rows, columns), text). Columns come from the first row only, so a ragged row still
     * shows all its elements but the reported size follows row 0. For int[][]{{1,2},{3}} the
     * result is ((2,2), "[1,\t2]\n[3]\n"). An empty outer array gives ((0,0), "").
     */
    public static Pair<Pair<Integer, Integer>, String> formatTwoDimArray(Object obj) {
        int size1 = 0;
        int size2 = 0;
        StringBuilder builder = new StringBuilder();
        if (obj instanceof int[][]) {
            int[][] array = (int[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (int[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else if (obj instanceof byte[][]) {
            byte[][] array = (byte[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (byte[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else if (obj instanceof short[][]) {
            short[][] array = (short[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (short[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else if (obj instanceof long[][]) {
            long[][] array = (long[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (long[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else if (obj instanceof float[][]) {
            float[][] array = (float[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (float[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else if (obj instanceof double[][]) {
            double[][] array = (double[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (double[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else if (obj instanceof boolean[][]) {
            boolean[][] array = (boolean[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (boolean[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else if (obj instanceof char[][]) {
            char[][] array = (char[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (char[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        } else {
            // Every two-dimensional array with object elements, such as String[][], reaches this
            // branch because it is an Object[][] at runtime.
            Object[][] array = (Object[][]) obj;
            size1 = array.length;
            size2 = size1 == 0 ? 0 : array[0].length;
            for (Object[] temp : array) {
                builder.append(formatArray(temp).second + "\n");
            }
        }
        return Pair.create(Pair.create(size1, size2), builder.toString());
    }

    /**
     * Returns (element count, text), with the count boxed as an Integer in first, which callers
     * print as the length. For int[]{1,2} the builder holds "[1,\t2,\t" and becomes "[1,\t2]".
     */
    public static Pair<?, ?> formatArray(Object obj) {
        int size = 0;
        StringBuilder builder = new StringBuilder("[");
        if (obj instanceof int[]) {
            int[] array = (int[]) obj;
            size = array.length;
            for (int element : array) {
                builder.append(element + ",\t");
            }
        } else if (obj instanceof byte[]) {
            byte[] array = (byte[]) obj;
            size = array.length;
            for (byte element : array) {
                builder.append(element + ",\t");
            }
        } else if (obj instanceof short[]) {
            short[] array = (short[]) obj;
            size = array.length;
            for (short element : array) {
                builder.append(element + ",\t");
            }
        } else if (obj instanceof long[]) {
            long[] array = (long[]) obj;
            size = array.length;
            for (long element : array) {
                builder.append(element + ",\t");
            }
        } else if (obj instanceof float[]) {
            float[] array = (float[]) obj;
            size = array.length;
            for (float element : array) {
                builder.append(element + ",\t");
            }
        } else if (obj instanceof double[]) {
            double[] array = (double[]) obj;
            size = array.length;
            for (double element : array) {
                builder.append(element + ",\t");
            }
        } else if (obj instanceof boolean[]) {
            boolean[] array = (boolean[]) obj;
            size = array.length;
            for (boolean element : array) {
                builder.append(element + ",\t");
            }
        } else if (obj instanceof char[]) {
            char[] array = (char[]) obj;
            size = array.length;
            // Adding a char to a String concatenates the character itself, not its numeric code.
            for (char element : array) {
                builder.append(element + ",\t");
            }
        } else {
            Object[] array = (Object[]) obj;
            size = array.length;
            for (Object element : array) {
                builder.append(ObjectFormatter.format(element) + ",\t");
            }
        }

        // replace the trailing ",\t" with the closing bracket
        if (size == 0) {
            builder.append("]");
        } else {
            builder.replace(builder.length() - 2, builder.length(), "]");
        }
        return Pair.create(size, builder.toString());
    }
}
