package com.norvazo.csjposlib.escpos;

import com.norvazo.csjposlib.escpos.error.PortOpenException;

/**
 * Each method returns one command sequence; those declaring PortOpenException may reject their
 * arguments.
 */
public interface CommandProvider {
    byte[] buildSymbolB(int value);

    byte[] buildSymbolC(int value);

    byte[] buildSymbolD(int value) throws PortOpenException;

    byte[] buildSymbolE(int value);

    byte[] buildSymbolI();

    byte[] buildSymbolJ();

    byte[] buildSymbolK() throws PortOpenException;

    byte[] buildSymbolL();

    byte[] buildSymbolM();

    byte[] buildSymbolN();

    byte[] buildSymbolO();

    byte[] buildSymbolP();

    byte[] buildSymbolQ();

    byte[] buildSymbolR();

    byte[] buildSymbolS();

    byte[] buildSymbolT();

    byte[] buildSymbolU();

    byte[] buildSymbolV();

    byte[] buildSymbolW();

    byte[] buildSymbolX();

    /**
     * The byte-array overloads carry payload data along with two numeric parameters.
     */
    byte[] buildSymbolC2(byte[] data, int first, int second) throws PortOpenException;

    byte[] buildSymbolD2(int first, int second);

    byte[] buildSymbolD3(byte[] data, int first, int second) throws PortOpenException;

    byte[] buildSymbolE2(int first, int second) throws PortOpenException;

    byte[] buildSymbolF(int first, int second);

    byte[] buildSymbolG(int first, int second);

    byte[] buildSymbolT2(int value) throws PortOpenException;

    byte[] buildSymbolU2(int value) throws PortOpenException;

    byte[] buildSymbolV2(int value) throws PortOpenException;

    byte[] buildSymbolW2(int value);

    byte[] buildSymbolX2(int value) throws PortOpenException;

    byte[] buildSymbolY(int value) throws PortOpenException;

    byte[] buildSymbolZ(int value);
}
