/*
 * Tracks how many pieces of each of ten fixed denominations (1 to 10000) the drawer holds, in a
 * counts array indexed in parallel with the denomination table. Text of the form "value:count,..."
 * with an optional second ";" section is parsed into a per-slot array, which either replaces the
 * stored counts or is checked against them. canMakeChange simulates paying an amount out of copies
 * of the counts, band by band, without changing the stored counts. The summing methods report
 * piece counts, not money totals, and the get-style methods delegate to them.
 */
package com.norvazo.csjposlib.cashchanger;

final class CashDrawer {
    /**
     * Ascending order matters: slot i here pairs with counts[i] and with the parsed array, and the
     * small/large sums split at slot 6 (values 1 to 500 versus 1000 to 10000).
     */
    private int[] denominations = new int[]{1, 5, 10, 50, 100, 500, 1000, 2000, 5000, 10000};
    private int[] counts;

    public CashDrawer() {
        this.counts = new int[this.denominations.length];
    }

    // parses "value:count,value:count[;value:count,...]" and sums counts per denomination
    private boolean parseCounts(String text, int[][] result) {
        // The result array is replaced before any check, so callers get a zeroed array of the
        // right length even when parsing fails.
        result[0] = new int[this.denominations.length];
        if (text != null && text.length() != 0) {
            try {
                String[] sections = text.split(";", 0);
                // At most two sections are accepted, and both add into the same slots, so
                // "10:2;10:3" leaves 5 in the slot for 10.
                if (sections.length > 2) {
                    return false;
                } else {
                    String[] entries = sections[0].split(",", 0);
                    String[] firstEntries = entries;
                    int entryCount = entries.length;

                    for(int index = 0; index < entryCount; ++index) {
                        String entry = firstEntries[index];
                        // split with limit 0 drops trailing empty strings, so "100:" yields one
                        // element and is rejected here.
                        String[] pair = entry.split(":", 0);
                        if (pair.length != 2) {
                            return false;
                        }

                        // A non-numeric value or count throws NumberFormatException, which the
                        // catch below turns into false.
                        int value = Integer.parseInt(pair[0]);
                        int count = Integer.parseInt(pair[1]);
                        if (count < 0) {
                            return false;
                        }

                        boolean found = false;

                        for(int slot = 0; slot < this.denominations.length && !found; ++slot) {
                            if (this.denominations[slot] == value) {
                                result[0][slot] += count;
                                found = true;
                            }
                        }

                        // A value outside the denomination table fails the whole parse rather than
                        // being skipped.
                        if (!found) {
                            return false;
                        }
                    }

                    if (sections.length == 2) {
                        entries = sections[1].split(",", 0);
                        String[] secondEntries = entries;
                        entryCount = entries.length;

                        for(int index2 = 0; index2 < entryCount; ++index2) {
                            String entry2 = secondEntries[index2];
                            String[] pair2 = entry2.split(":", 0);
                            if (pair2.length != 2) {
                                return false;
                            }

                            int value2 = Integer.parseInt(pair2[0]);
                            int count2 = Integer.parseInt(pair2[1]);
                            if (count2 < 0) {
                                return false;
                            }

                            boolean found2 = false;

                            for(int slot2 = 0; slot2 < this.denominations.length && !found2; ++slot2) {
                                if (this.denominations[slot2] == value2) {
                                    result[0][slot2] += count2;
                                    found2 = true;
                                }
                            }

                            if (!found2) {
                                return false;
                            }
                        }
                    }

                    // True means every entry parsed; entries seen before a later failure are not
                    // applied, because callers only use the array on success.
                    return true;
                }
            } catch (Exception e) {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Linear search of the table; a value that is not a denomination returns 0 instead of failing.
     */
    public final int countOf(int value) {
        for(int slot = 0; slot < this.denominations.length; ++slot) {
            if (this.denominations[slot] == value) {
                return this.counts[slot];
            }
        }

        return 0;
    }

    // greedy check from the largest denomination down, falling back to smaller ones on shortage
    public final boolean canMakeChange(int amount) {
        // Only local copies are decremented, so the check never alters the stored counts. Example
        // with counts 1000:1, 100:5 and amount 1500: the 1000 band takes the single 1000, the 500
        // band finds no 500s and covers the 500 shortfall with five 100s, nothing is left for the
        // smaller bands, and the result is true.
        int count10000 = this.countOf(10000);
        int count5000 = this.countOf(5000);
        int count2000 = this.countOf(2000);
        int count1000 = this.countOf(1000);
        int count500 = this.countOf(500);
        int count100 = this.countOf(100);
        int count50 = this.countOf(50);
        int count10 = this.countOf(10);
        int count5 = this.countOf(5);
        int count1 = this.countOf(1);
        // The amount is split into bands by integer division; for 23456 the 10000 band is 20000.
        int portion = amount / 10000 * 10000;
        int slice;
        int left;
        // A shortage of 10000s is covered from 5000s, then 2000s, then 1000s; any 1000 shortfall
        // that is left makes the check fail.
        if (count10000 < portion / 10000) {
            slice = portion - count10000 * 10000;
            left = slice / 5000;
            if (count5000 >= left) {
                count5000 -= left;
            } else {
                slice -= count5000 * 5000;
                int twoThousands = slice / 2000;
                if (count2000 >= twoThousands) {
                    count2000 -= twoThousands;
                    if (count1000 < slice % 2000 / 1000) {
                        return false;
                    }

                    count1000 -= slice % 2000 / 1000;
                    count5000 = 0;
                } else {
                    slice -= count2000 * 2000;
                    int thousands = slice / 1000;
                    if (count1000 < thousands) {
                        return false;
                    }

                    count1000 -= thousands;
                    count5000 = 0;
                    count2000 = 0;
                }
            }
        }

        // From here portion is the part below 10000, for example 3456 for 23456.
        portion = amount - portion;
        slice = portion / 5000 * 5000;
        // A shortage of 5000s falls back to 2000s and then 1000s; the odd 1000 left after the
        // 2000s comes from left % 2000.
        if (count5000 < slice / 5000) {
            left = slice - count5000 * 5000;
            int twoThousandsNeeded = left / 2000;
            if (count2000 >= twoThousandsNeeded) {
                count2000 -= twoThousandsNeeded;
                if (count1000 < left % 2000 / 1000) {
                    return false;
                }

                count1000 -= left % 2000 / 1000;
            } else {
                left -= count2000 * 2000;
                int thousandsNeeded = left / 1000;
                if (count1000 < thousandsNeeded) {
                    return false;
                }

                count1000 -= thousandsNeeded;
                count2000 = 0;
            }
        }

        int rest = portion - slice;
        int block = rest / 2000 * 2000;
        // A shortage of 2000s can only be covered by 1000s.
        if (count2000 < block / 2000) {
            portion = block - count2000 * 2000;
            if (count1000 < portion / 1000) {
                return false;
            }

            count1000 -= portion / 1000;
        }

        rest -= block;
        portion = rest / 1000 * 1000;
        // The 1000 band has no fallback: too few 1000s fails at once.
        if (count1000 < portion / 1000) {
            return false;
        } else {
            rest -= portion;
            // From the 500 band down, each shortfall is covered only by the next smaller
            // denomination: 500 by 100, 100 by 50, 50 by 10, 10 by 5, 5 by 1.
            slice = rest / 500 * 500;
            if (count500 < slice / 500) {
                int shortfall = slice - count500 * 500;
                if (count100 < shortfall / 100) {
                    return false;
                }

                count100 -= shortfall / 100;
            }

            left = rest - slice;
            block = left / 100 * 100;
            if (count100 < block / 100) {
                rest = block - count100 * 100;
                if (count50 < rest / 50) {
                    return false;
                }

                count50 -= rest / 50;
            }

            left -= block;
            rest = left / 50 * 50;
            if (count50 < rest / 50) {
                slice = rest - count50 * 50;
                if (count10 < slice / 10) {
                    return false;
                }

                count10 -= slice / 10;
            }

            left -= rest;
            rest = left / 10 * 10;
            if (count10 < rest / 10) {
                slice = rest - count10 * 10;
                if (count5 < slice / 5) {
                    return false;
                }

                count5 -= slice / 5;
            }

            left -= rest;
            rest = left / 5 * 5;
            if (count5 < rest / 5) {
                slice = rest - count5 * 5;
                if (count1 < slice) {
                    return false;
                }

                count1 -= slice;
            }

            // What is left below 5 must come from the remaining 1s.
            return !(count1 < left - rest);
        }
    }

    /**
     * Slots 0 to 5 hold the values 1, 5, 10, 50, 100 and 500; the result is a number of pieces.
     */
    public final int sumSmallDenominations() {
        int sum = 0;

        for(int slot = 0; slot < 6; ++slot) {
            sum += this.counts[slot];
        }

        return sum;
    }

    /**
     * Slots 6 onward hold 1000 to 10000.
     */
    public final int sumLargeDenominations() {
        int sum = 0;

        for(int slot = 6; slot < this.counts.length; ++slot) {
            sum += this.counts[slot];
        }

        return sum;
    }

    /**
     * Starts at 0, so an empty drawer returns 0.
     */
    public final int maxDenominationCount() {
        int max = 0;

        for(int slot = 0; slot < this.counts.length; ++slot) {
            if (this.counts[slot] > max) {
                max = this.counts[slot];
            }
        }

        return max;
    }

    public final int totalCount() {
        int sum = 0;

        for(int slot = 0; slot < this.counts.length; ++slot) {
            sum += this.counts[slot];
        }

        return sum;
    }

    // CashChangerDriver's names for the count queries above
    final int getCount(int value) {
        return countOf(value);
    }

    final boolean canDispenseAmount(int amount) {
        return canMakeChange(amount);
    }

    final int getCoinTotal() {
        return sumSmallDenominations();
    }

    final int getBillTotal() {
        return sumLargeDenominations();
    }

    final int getMaxCount() {
        return maxDenominationCount();
    }

    final int getTotalCount() {
        return totalCount();
    }

    /**
     * Delegates to hasEnoughCounts, so the same text format and failure rules apply.
     */
    final boolean canDispenseCounts(String text) {
        return hasEnoughCounts(text);
    }

    /**
     * A parse failure leaves the stored counts untouched; on success every slot is replaced, so a
     * denomination not named in the text becomes 0.
     */
    public final boolean setCounts(String text) {
        int[][] parsed = new int[1][0];
        if (!this.parseCounts(text, parsed)) {
            return false;
        } else {
            for(int slot = 0; slot < this.counts.length; ++slot) {
                this.counts[slot] = 0;
            }

            System.arraycopy(parsed[0], 0, this.counts, 0, this.counts.length);
            return true;
        }
    }

    /**
     * The text must parse, and every slot must hold at least the parsed count; null or empty text
     * returns false.
     */
    public final boolean hasEnoughCounts(String text) {
        int[][] parsed = new int[1][0];
        if (!this.parseCounts(text, parsed)) {
            return false;
        } else {
            for(int slot = 0; slot < this.counts.length; ++slot) {
                if (this.counts[slot] < parsed[0][slot]) {
                    return false;
                }
            }

            return true;
        }
    }
}
