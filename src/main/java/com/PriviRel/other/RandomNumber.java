package com.PriviRel.other;

import java.util.Random;

/**
 * Random whole numbers, both bounds included.
 */
public class RandomNumber {

    private static final Random RANDOM = new Random();

    public static int randInt(int min, int max) {
        return RANDOM.nextInt((max - min) + 1) + min;
    }
}
