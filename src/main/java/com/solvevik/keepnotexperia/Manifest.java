package com.solvevik.keepnotexperia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class Manifest {

    public final static class permission {
        public static final String C2D_MESSAGE="com.solvevik.keepnotexperia.permission.C2D_MESSAGE";
    }
}
