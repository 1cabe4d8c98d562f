/*
 * Decodes a block of audio samples into a framed byte message carried in the widths of successive
 * half-waves. decodeManchester runs decodeFrom twice: first it splits half-waves at zero crossings
 * and, if that fails, it uses a threshold of a quarter of the peak. decodeFrom calls findWaveStart
 * to find a run of regular preamble half-waves, turns their mean width into timing bounds via
 * makeCycleParams, then classifies each following half-wave as a half or full cycle to produce
 * bits. parseFrame groups the bits into parity-checked bytes, checks header, length, trailer and
 * checksum, and writes a code or the frame into the shared DecodeResult.
 */
package com.newland.audio.decode;

import android.os.Build;

final class ManchesterDecoder {
    /**
     * Allowed preamble half-wave widths in samples, indexed by status: 3 to 7 for status 0 and 14
     * to 22 for status 1.
     */
    private static final int[][] WIDTH_RANGES = new int[][]{{3, 7}, {14, 22}};

    static String deviceModel = null;
    static boolean debug = false;
    /**
     * A half-wave counts as strong only when its peak lies above peakHigh or below peakLow. The
     * static block sets both to ±10000 for models starting with GT-S5830; otherwise they stay at
     * ±2000.
     */
    static short peakHigh = 2000;
    static short peakLow = -2000;

    static {
        String model = Build.MODEL;

        if (model != null) {
            if (model.startsWith("GT-S5830")) {
                peakHigh = 10000;
                peakLow = (short) -peakHigh;
            } else if (model.startsWith("MI-ONE")) {
                peakHigh = 2000;
                peakLow = (short) -peakHigh;
            }
        }
    }

    /**
     * For type 1, a half-wave ends only once the signal passes a quarter of its peak in the
     * opposite direction; for example, a positive peak of 8000 gives -2000. Any other type ends
     * the half-wave at zero, so small swings around zero split half-waves only in that mode.
     */
    private static int edgeThreshold(short peak, int type){
        if(type==1){
            return ((-peak) / 4);
        }else{
            return 0;
        }
    }

    /**
     * totalWidth sums preamble half-wave widths, so the mean half-wave is totalWidth / waveCount.
     * Example: 120 over 20 gives halfCycle 6, cycle 12, minCycle ceil(9.0) = 9, maxCycle
     * ceil(15.6) = 16, minHalf floor(4.2) = 4 and maxHalf floor(8.4) = 8.
     */
    private static CycleParams makeCycleParams(int startAt, int totalWidth, int waveCount, int status){
        CycleParams params = new CycleParams();
        params.status = status;
        params.startAt = startAt;
        params.cycle = (int) Math.round(2.0D * (double) totalWidth / (double) waveCount);
        params.halfCycle = (int) Math.round(1.0D * (double) totalWidth / (double) waveCount);
        params.minCycle = (int) Math.ceil(0.75D * (double) (totalWidth * 2) / (double) waveCount);
        params.maxCycle = (int) Math.ceil((double) (totalWidth * 2) * 1.3D / (double) waveCount);
        params.minHalf = (int) Math.floor(0.7D * (double) totalWidth / (double) waveCount);
        params.maxHalf = (int) Math.floor((double) totalWidth * 1.4D / (double) waveCount);
        if (debug) {
            System.out.printf("cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n",
                    new Object[]{Integer.valueOf(params.cycle), Integer.valueOf(params.minCycle),
                            Integer.valueOf(params.maxCycle), Integer.valueOf(params.minHalf),
                            Integer.valueOf(params.maxHalf)});
        }
        return params;
    }

    // 查找连续的前导波形，并由其平均宽度推算周期参数
    private static CycleParams findWaveStart(short[] ss, int from, int end, int useLowThreshold, int status){
        // Scans for the first strong sample, then measures consecutive half-waves from it. Each
        // half-wave must fit WIDTH_RANGES[status], be strong, and exceed half the previous peak of
        // the same polarity (maxUp or minDown). A too-wide, strong half-wave after at least 20
        // valid ones ends the preamble. Any other failure resumes the outer scan just past the
        // failing index, and null means end was reached.
        for (int startAt = from; startAt < end; ++startAt) {
            if (ss[startAt] > peakHigh || ss[startAt] < peakLow) {
                short peak = ss[startAt];
                int waveWidth = 0;
                int waveCount = 0;
                int minDown = 0;
                int maxUp = 0;
                int totalWidth = 0;
                int i;
                for (i = startAt; i < end; ++i) {
                    // A zero peak is replaced by the first nonzero sample, which also starts the
                    // width count.
                    if (peak == 0) {
                        if (ss[i] != 0) {
                            peak = ss[i];
                            ++waveWidth;
                        }
                    } else {
                        if (peak > 0) {
                            if (ss[i] > edgeThreshold(peak, useLowThreshold)) {
                                if (peak < ss[i]) {
                                    peak = ss[i];
                                }
                                ++waveWidth;
                                continue;
                            }
                            if (debug) {
                                System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                        new Object[]{Integer.valueOf(waveWidth),
                                                Integer.valueOf(waveCount), Integer.valueOf(i),
                                                Short.valueOf(peak)});
                            }
                            if (waveWidth < WIDTH_RANGES[status][0]
                                    || waveWidth > WIDTH_RANGES[status][1] || peak <= peakHigh
                                    || peak <= maxUp) {
                                if (waveWidth > WIDTH_RANGES[status][1] && waveCount >= 20
                                        && peak > peakHigh) {
                                    // The data starts at the midpoint of the wide half-wave; for
                                    // example, i = 500 and waveWidth = 24 give 488.
                                    int dataStartAt = i - (waveWidth >> 1);
                                    if (debug) {
                                        System.out.printf(
                                                "startAt=%d, dataStartAt=%d, waveCount=%d\n",
                                                new Object[]{Integer.valueOf(startAt),
                                                        Integer.valueOf(dataStartAt),
                                                        Integer.valueOf(waveCount)});
                                    }
                                    return makeCycleParams(dataStartAt, totalWidth,
                                            waveCount, status);
                                }

                                if (debug) {
                                    System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n",
                                            new Object[]{Integer.valueOf(i),
                                                    Integer.valueOf(waveWidth),
                                                    Short.valueOf(peak)});
                                }
                                break;
                            }

                            ++waveCount;
                            totalWidth += waveWidth;
                            maxUp = peak / 2;
                            // A run of more than 8000 half-waves is abandoned, and scanning
                            // resumes after it.
                            if (waveCount > 8000) {
                                if (!debug) {
                                    break;
                                }
                                System.out.println("Too Long Pre cycles!");
                                break;
                            }

                            // The sample that crossed the threshold seeds the next half-wave,
                            // which is counted as width 1 below.
                            peak = ss[i];
                        } else {
                            if (ss[i] < edgeThreshold(peak, useLowThreshold)) {
                                if (peak > ss[i]) {
                                    peak = ss[i];
                                }
                                ++waveWidth;
                                continue;
                            }
                            if (debug) {
                                System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n",
                                        new Object[]{Integer.valueOf(waveWidth),
                                                Integer.valueOf(waveCount), Integer.valueOf(i),
                                                Short.valueOf(peak)});
                            }
                            if (waveWidth < WIDTH_RANGES[status][0]
                                    || waveWidth > WIDTH_RANGES[status][1] || peak >= peakLow
                                    || peak >= minDown) {
                                if (waveWidth > WIDTH_RANGES[status][1] && waveCount >= 20
                                        && peak < peakLow) {
                                    int dataStartAt =  i - (waveWidth >> 1);
                                    if (debug) {
                                        System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n",
                                                new Object[]{Integer.valueOf(startAt),
                                                        Integer.valueOf(dataStartAt),
                                                        Integer.valueOf(waveCount)});
                                    }
                                    return makeCycleParams(dataStartAt, totalWidth,
                                            waveCount, status);
                                }

                                if (debug) {
                                    System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n",
                                            new Object[]{Integer.valueOf(i),
                                                    Integer.valueOf(waveWidth),
                                                    Short.valueOf(peak)});
                                }
                                break;
                            }

                            ++waveCount;
                            totalWidth += waveWidth;
                            minDown = peak / 2;
                            if (waveCount > 8000) {
                                if (!debug) {
                                    break;
                                }

                                System.out.println("Too Long Pre cycles!");
                                break;
                            }

                            peak = ss[i];
                        }
                        waveWidth = 1;
                    }
                }
                startAt = i;
            }
        }
        return null;
    }

    public static DecodeResult decodeManchester(short[] samples,int end) {
        DecodeResult result = decodeFrom(samples, end,0);
        // A retry with the quarter-peak threshold happens only when the zero-crossing pass did not
        // end with code 0.
        return result == null || result.code != 0 ? decodeFrom(samples, end,1) : result;
    }

    private static DecodeResult decodeFrom(short[] ss, int end, int useLowThreshold) {
        // This single result is shared by up to three frame attempts, so a later attempt can
        // overwrite the code set by an earlier one.
        DecodeResult result = new DecodeResult(0);
        int loopcount = 0;
        int startAt = 0;
        int status = 0;
        while (true) {
            if (debug) {
                System.out.printf("Loop=%d, start At %d and end at %d\n",
                        new Object[]{Integer.valueOf(loopcount), Integer.valueOf(startAt),
                                Integer.valueOf(end)});
            }
            CycleParams cp = findWaveStart(ss, startAt, end,useLowThreshold, status);
            // When an earlier frame failed and no status-0 preamble remains, the search is
            // repeated with the wider status-1 ranges. From then on, status follows cp.status.
            if(cp == null && result.code != 0 && status == 0){
                cp = findWaveStart(ss, startAt, end,useLowThreshold, 1);
            }
            if(cp == null){
                return result;// 解码完成
            }
            status = cp.status;
            startAt = cp.startAt;
            int cycle = cp.cycle;
            int halfCycle = cp.halfCycle;
            int minHalf = cp.minHalf;
            int maxHalf = cp.maxHalf;
            int minCycle = cp.minCycle;
            int maxCycle = cp.maxCycle;
            if (debug) {
                System.out.printf("startAt=%d, cycle=%d(%d~%d), half=%d(%d~%d)\n",
                        new Object[]{Integer.valueOf(startAt),
                                Integer.valueOf(cycle),
                                Integer.valueOf(minCycle),
                                Integer.valueOf(maxCycle),
                                Integer.valueOf(halfCycle),
                                Integer.valueOf(minHalf),
                                Integer.valueOf(maxHalf)});
            }
            // Bits are capped at 3200 per frame. State 1 waits for a half-cycle edge and state 2
            // for a full-cycle edge; decoding starts in state 1.
            byte[] bits = new byte[3200];
            int loop = startAt;
            short peak = ss[loop];
            int waveWidth = 0;
            // While firstEdge is true, only the amplitude gate is skipped; the width limits still
            // apply to the first edge.
            boolean firstEdge = true;
            // 1: 等待半周期, 2: 等待整周期
            int state = 1;
            int bitCount = 0;
            while (loop < end) {
                if (peak == 0) {
                    if (ss[loop] != 0) {
                        peak = ss[loop];
                        ++waveWidth;
                    }
                    ++loop;
                    continue;
                }

                int toByte;
                if (peak > 0) {
                    if (ss[loop] > edgeThreshold(peak, useLowThreshold)) {
                        if (peak < ss[loop]) {
                            peak = ss[loop];
                        }
                        ++waveWidth;
                        ++loop;
                        continue;
                    }
                    // A falling edge (the end of a positive half-wave) yields bit 1, and a rising
                    // edge below yields bit 0. Widths outside minHalf..maxCycle, or weak peaks
                    // after the first edge, end the frame.
                    if (waveWidth < minHalf || waveWidth > maxCycle || peak < peakHigh && !firstEdge) {
                        if (debug) {
                            System.out.printf("无效下降边沿, index=%d, waveWidth=%d\n",
                                    new Object[]{Integer.valueOf(loop),
                                            Integer.valueOf(waveWidth)});
                        }
                        break;
                    }
                    toByte = 2;
                } else {
                    if (ss[loop] < edgeThreshold(peak, useLowThreshold)) {
                        if (peak > ss[loop]) {
                            peak = ss[loop];
                        }
                        ++waveWidth;
                        ++loop;
                        continue;
                    }
                    if (waveWidth < minHalf || waveWidth > maxCycle || peak > peakLow && !firstEdge) {
                        if (debug) {
                            System.out.printf("无效上升边沿, index=%d, waveWidth=%d\n",
                                    new Object[]{Integer.valueOf(loop),
                                            Integer.valueOf(waveWidth)});
                        }
                        break;
                    }
                    toByte = 1;
                }

                if (debug) {
                    System.out.printf("status=%d, waveWidth=%d, index=%d\n",
                            new Object[]{Integer.valueOf(state), Integer.valueOf(waveWidth),
                                    Integer.valueOf(loop)});
                }

                // With halfCycle 6, cycle 12 and maxHalf 8, a width of 6 in state 1 emits a bit
                // and moves to state 2. In state 2, a width of 11 is nearer 12 and emits another
                // bit. A width of 7 is nearer 6 and returns to state 1 without a bit, so the next
                // edge emits one.
                if (state == 1) {
                    if (waveWidth < minHalf || waveWidth > maxHalf + 1) {
                        if (debug) {
                            System.out.printf("WAITING_HALF, index=%d, waveWidth=%d\n",
                                    new Object[]{Integer.valueOf(loop),
                                            Integer.valueOf(waveWidth)});
                        }
                        break;
                    }

                    if (toByte == 1) {
                        bits[bitCount] = 0;
                    } else {
                        bits[bitCount] = 1;
                    }
                    ++bitCount;

                    if (bitCount >= 3200) {
                        if (debug) {
                            System.out.printf("Buffer Overflow\n", new Object[0]);
                        }
                        break;
                    }

                    state = 2;
                } else if (state == 2) {
                    // A tie counts as a full cycle; for example, a width of 9 against 6 and 12
                    // gives 3 < 3, which is false.
                    boolean isHalf = Math.abs(waveWidth - halfCycle) < Math.abs(waveWidth - cycle);
                    // State 2 tolerates up to maxCycle + 2 samples, which is wider than the
                    // maxCycle gate applied above.
                    if (waveWidth < minHalf || waveWidth > maxCycle + 2) {
                        if (debug) {
                            System.out.printf("WAITING_CYCLE, index=%d, waveWidth=%d\n",
                                    new Object[]{Integer.valueOf(loop),
                                            Integer.valueOf(waveWidth)});
                        }
                        break;
                    }

                    if (isHalf) {
                        state = 1;
                    } else {
                        if (toByte == 1) {
                            bits[bitCount] = 0;
                        } else {
                            bits[bitCount] = 1;
                        }
                        ++bitCount;

                        if (bitCount >= 3200) {
                            if (debug) {
                                System.out.printf("Buffer Overflow\n", new Object[0]);
                            }
                            break;
                        }

                        state = 2;
                    }
                }

                peak = ss[loop];
                firstEdge = false;
                waveWidth = 1;
                ++loop;
            }

            if (debug) {
                System.out.printf("end at %d\n", new Object[]{Integer.valueOf(loop)});

                for (int i = 0; i < bitCount; ++i) {
                    System.out.printf("%d", new Object[]{Byte.valueOf(bits[i])});
                }

                System.out.println();
            }

            // cp.status is passed as the wave type, so the result records which width range
            // produced the frame.
            parseFrame(result, bits, bitCount, cp.status);
            if (debug) {
                System.out.printf("ProcessManchesterResult %s\n", new Object[]{result.code == 0 ? "Success" : "Error"});
            }

            ++loopcount;
            // The next search starts 100 samples past where decoding stopped. It continues only
            // while fewer than three frames have been tried and more than 1000 samples remain.
            startAt = loop + 100;

            if (loopcount < 3 && startAt > 0 && startAt < end - 1000) {
                continue;
            }

            return result;
        }
    }

    // 每9位组成一个字节：8位数据加1位奇偶校验
    private static void parseFrame(DecodeResult output, byte[] decodedData, int length, int waveType) {
        // Each byte takes 9 bits, and 5 bits are discounted first; for example, 95 bits give (95 -
        // 5) / 9 = 10 bytes, and leftover bits are ignored.
        int byteCount = (length - 5) / 9;
        byte[] decoded = new byte[byteCount];

        // 32 bits or fewer cannot form a frame and give code -4.
        if (length <= 32) {
            output.setCode(-4);
            return;
        }

        int index = 0;
        int off = 128;
        int errorCount = 0;
        int frameLength = 0;
        int ones = 0;
        int inverted = 0;
        for (int i = 0; i < length && index < byteCount; ++i) {
            // After 8 data bits, filled most significant first, the ninth bit must equal the count
            // of ones mod 2.
            if (off == 0) {
                // 首字节为0x5A且校验位不符时，说明整体极性反转
                if (index == 0 && decoded[0] == 0x5A && decodedData[i] != ones % 2) {
                    inverted = 1;
                }

                int v = ones % 2;
                if (inverted != 0) {
                    v ^= 1;
                    decoded[index] = (byte) (decoded[index] ^ 255);
                }

                if (decodedData[i] != v) {
                    ++errorCount;
                }

                // The length comes from the low 4 bits of byte 1 and all of byte 2, and is taken
                // only if bytes 0 to 2 passed parity; for example, 0x01 and 0x20 give 288.
                if (index == 2 && errorCount == 0) {
                    frameLength = ((decoded[1] & 15) << 8) | (decoded[2] & 255);
                }

                ++index;
                off = 128;
                ones = 0;
            } else {
                if (decodedData[i] == 1) {
                    decoded[index] |= off;
                    ++ones;
                }
                off >>= 1;
            }
        }

        if (debug) {
            for (int i = 0; i < decoded.length; ++i) {
                System.out.printf("%02X", new Object[]{Byte.valueOf(decoded[i])});
            }

            System.out.println();
            System.out.printf("\nCheck Error Bytes:%d\n", new Object[]{Integer.valueOf(errorCount)});
        }

        // -4 means too few bytes or a wrong header; -5 means a length or trailer mismatch; -3
        // means a parity or checksum failure.
        if (decoded.length < 3) {
            output.setCode(-4);
            return;
        }
        if (decoded[0] != -91) {
            output.setCode(-4);
            return;
        }
        // Layout: header 0xA5, two length bytes, frameLength payload bytes, a checksum at
        // frameLength + 3, then 0x5A (90) at frameLength + 4. That is why at least frameLength + 5
        // bytes are required.
        if (decoded.length - 5 < frameLength) {
            output.setCode(-5);
            System.out.println("1");
        } else if (decoded[4 + frameLength] == 90) {
            // 有校验错误，直接忽略
            if (errorCount > 0) {
                output.setCode(-3); // 校验错误
                return;
            }
            int checksumIndex = frameLength + 3;
            // Checksum.compute, given decoded, start 1 and checksumIndex, must match the byte
            // stored at checksumIndex.
            if (Checksum.compute(decoded, 1, checksumIndex) != decoded[checksumIndex]) {
                // 校验错误
                output.setCode(-3);
                return;
            }
            // The wave type is set only while the result's type is still 0, so the first
            // successful frame's type is kept.
            if (output.getWaveType() == 0) {
                output.waveType = waveType;
            }
            // The whole decoded array is stored, including any bytes after the trailer.
            output.setFrame(decoded);
        } else {
            output.setCode(-5);
            System.out.println("2");
        }
    }
}
