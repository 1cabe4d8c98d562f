/*
 * Turns a buffer of 16-bit audio samples into a framed byte packet. decode sends types 0 and 2 to
 * ManchesterDecoder and all other types to decodeBits. decodeBits repeatedly calls findCycle,
 * which uses findSync to find a run of similar half-waves and its clock range, measures that
 * preamble, and marks where data begins. It then reads each following full cycle as a bit and
 * hands the bits to parseFrame, which builds parity-checked bytes and checks the header, length,
 * trailer and checksum. All scanners share the static peak thresholds, which are chosen once per
 * device model, and the debug flag; scanBackward separately checks whether the tail of a buffer
 * still holds strong waves.
 */
package com.newland.audio.decode;

import android.os.Build;

import java.io.PrintStream;

final class WaveDecoder {
   /**
    * A half-wave counts only if its peak is strictly above this value (positive side) or below
    * lowPeakThreshold (negative side); every scanner in the class reads both.
    */
   private static short highPeakThreshold = 2000;
   private static short lowPeakThreshold = -2000;
   /**
    * Inclusive half-wave width bounds in samples, indexed by clock range 0 to 3; findSync's
    * cut-offs at 8, 13, 21 and 28 classify widths into the same four rows.
    */
   private static final int[][] waveWidthRanges = new int[][]{{3, 8}, {9, 13}, {14, 21}, {22, 28}};
   /**
    * When set, each stage prints its intermediate measurements to System.out; results do not
    * depend on it.
    */
   static boolean debugEnabled = false;

   static {
      // some devices need different peak thresholds
      String model = Build.MODEL;
      // The model is matched by prefix; the MI-ONE branch assigns the default values again, so
      // only GT-S5830 models end up with the ±10000 thresholds.
      if(model != null) {
         if(model.startsWith("GT-S5830")) {
            highPeakThreshold = 10000;
            lowPeakThreshold = -10000;
         } else if(model.startsWith("MI-ONE")) {
            highPeakThreshold = 2000;
            lowPeakThreshold = -2000;
         }
      }
   }

   /**
    * totalWidth is the sum of waveCount accepted preamble half-waves, so a full cycle is twice
    * their average width. Example: 240 samples over 24 half-waves gives cycle 20, halfCycle 10,
    * minCycle ceil(15)=15, maxCycle ceil(26)=26, minHalf 7 and maxHalf 14. waveCount must be
    * positive; findCycle calls this only after at least 20 accepted half-waves.
    */
   private static CycleParams createTiming(int startIndex, int totalWidth, int waveCount, int clockRange) {
      CycleParams params = new CycleParams();
      params.clockRange = clockRange;
      params.startIndex = startIndex;
      params.cycle = (int)Math.round((double)totalWidth * 2.0D / (double)waveCount);
      // The division is integer division, so halfCycle is truncated (250 over 24 gives 10) while
      // cycle is rounded.
      params.halfCycle = Math.round(totalWidth / waveCount);
      params.minCycle = (int)Math.ceil((double)totalWidth * 2.0D * 0.75D / (double)waveCount);
      params.maxCycle = (int)Math.ceil((double)totalWidth * 2.0D * 1.3D / (double)waveCount);
      params.minHalf = (int)Math.floor((double)totalWidth * 0.7D / (double)waveCount);
      params.maxHalf = (int)Math.floor((double)totalWidth * 1.4D / (double)waveCount);
      if(debugEnabled) {
         PrintStream out = System.out;
         String format = "cycle=%d, min=%d, max=%d, minHalf=%d, maxHalf=%d\n";
         Object[] args = new Object[5];
         args[0] = Integer.valueOf(params.cycle);
         args[1] = Integer.valueOf(params.minCycle);
         args[2] = Integer.valueOf(params.maxCycle);
         args[3] = Integer.valueOf(params.minHalf);
         args[4] = Integer.valueOf(params.maxHalf);
         out.printf(format, args);
      }

      return params;
   }

   /**
    * With a negative clockRange, findSync supplies the range, and null is returned if it finds
    * none. From each strong sample, half-waves are then walked one by one. Each must fit the
    * range's width row, pass the fixed threshold and exceed half the previous peak of the same
    * polarity. The first half-wave that is too narrow but still strong, coming after 20 or more
    * accepted ones, is taken as the first data wave. Null is returned if the buffer ends before
    * that happens.
    */
   private static CycleParams findCycle(short[] samples, int start, int end, int clockRange, int reserved) {
      if(clockRange < 0) {
         SyncResult sync = findSync(samples, start, end);
         if(sync.startIndex < 0) {
            return null;
         }

         clockRange = sync.clock;
      }

      for(; start < end; start++) {
         // Weak samples are skipped, so a run begins mid-wave and its first, possibly partial,
         // half-wave is checked like all the others.
         if(samples[start] > highPeakThreshold || samples[start] < lowPeakThreshold) {
            short peak = samples[start];
            int waveWidth = 0;
            int waveCount = 0;
            int lowThreshold = 0;
            int highThreshold = 0;
            int totalWidth = 0;
            int index;
            for(index = start; index < end; index++) {
               // peak is 0 only after a half-wave ended on a zero sample; the next nonzero sample
               // sets the polarity of the new half-wave.
               if(peak == 0) {
                  if(samples[index] != 0) {
                     peak = samples[index];
                     waveWidth++;
                  }
               } else {
                  if(peak > 0) {
                     if(samples[index] > 0) {
                        if(peak < samples[index]) {
                           peak = samples[index];
                        }

                        waveWidth++;
                        continue;
                     }

                     if(debugEnabled) {
                        System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", new Object[]{Integer.valueOf(waveWidth), Integer.valueOf(waveCount), Integer.valueOf(index), Short.valueOf(peak)});
                     }

                     // Example for range 1 (widths 9 to 13): an 11-sample positive half-wave
                     // peaking at 6000 after a previous peak of 8000 passes, because 6000 > 2000
                     // and 6000 > 4000. A 7-sample half-wave fails here and becomes the data start
                     // once 20 or more half-waves have been accepted.
                     if(waveWidth < waveWidthRanges[clockRange][0] || waveWidth > waveWidthRanges[clockRange][1] || peak <= highPeakThreshold || peak <= highThreshold) {
                        // a shorter wave after enough preamble cycles marks the start of the data
                        if(waveWidth < waveWidthRanges[clockRange][0] && waveCount >= 20 && peak > highPeakThreshold) {
                           // index is already the first sample of the following half-wave, so
                           // subtracting the width points back to the first sample of the short
                           // one.
                           int dataStart = index - waveWidth;
                           if(debugEnabled) {
                              System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", new Object[]{Integer.valueOf(start), Integer.valueOf(dataStart), Integer.valueOf(waveCount)});
                           }

                           return createTiming(dataStart, totalWidth, waveCount, clockRange);
                        }

                        if(debugEnabled) {
                           System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", new Object[]{Integer.valueOf(index), Integer.valueOf(waveWidth), Short.valueOf(peak)});
                        }
                        break;
                     }

                     waveCount++;
                     totalWidth += waveWidth;
                     // Storing half of this peak makes the next positive half-wave fail if its
                     // level drops by more than half.
                     highThreshold = peak / 2;
                     // More than 240 preamble half-waves with no data wave abandons this run.
                     if(waveCount > 240) {
                        if(debugEnabled) {
                           System.out.println("Too Long Pre cycles!");
                        }
                        break;
                     }

                     // The sign-change sample opens the next half-wave, which is why waveWidth
                     // restarts at 1 below.
                     peak = samples[index];
                  } else {
                     if(samples[index] < 0) {
                        if(peak > samples[index]) {
                           peak = samples[index];
                        }

                        waveWidth++;
                        continue;
                     }

                     if(debugEnabled) {
                        System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", new Object[]{Integer.valueOf(waveWidth), Integer.valueOf(waveCount), Integer.valueOf(index), Short.valueOf(peak)});
                     }

                     // This mirrors the positive case: a negative peak must lie below
                     // lowPeakThreshold and below half the previous negative peak.
                     if(waveWidth < waveWidthRanges[clockRange][0] || waveWidth > waveWidthRanges[clockRange][1] || peak >= lowPeakThreshold || peak >= lowThreshold) {
                        if(waveWidth < waveWidthRanges[clockRange][0] && waveCount >= 20 && peak < lowPeakThreshold) {
                           int dataStart = index - waveWidth;
                           if(debugEnabled) {
                              System.out.printf("startAt=%d, dataStartAt=%d, waveCount=%d\n", new Object[]{Integer.valueOf(start), Integer.valueOf(dataStart), Integer.valueOf(waveCount)});
                           }

                           return createTiming(dataStart, totalWidth, waveCount, clockRange);
                        }

                        if(debugEnabled) {
                           System.out.printf("invalid wave, index=%d, waveWidth=%d, peak=%d\n", new Object[]{Integer.valueOf(index), Integer.valueOf(waveWidth), Short.valueOf(peak)});
                        }
                        break;
                     }

                     waveCount++;
                     totalWidth += waveWidth;
                     lowThreshold = peak / 2;
                     if(waveCount > 240) {
                        if(debugEnabled) {
                           System.out.println("Too Long Pre cycles!");
                        }
                        break;
                     }

                     peak = samples[index];
                  }

                  waveWidth = 1;
               }
            }

            // The search resumes after the point where the rejected run stopped, because the
            // for-loop increment moves one sample past index.
            start = index;
         }
      }

      return null;
   }

   /**
    * length is used as the exclusive end of the samples to decode; type 1 and any type other than
    * 0 or 2 both go to decodeBits and differ only in the mode value they pass.
    */
   public static DecodeResult decode(int type, short[] samples, int length) {
      DecodeResult result;
      if(type != 0 && type != 2) {
         if(type == 1) {
            result = decodeBits(samples, 0, length, 1);
         } else {
            result = decodeBits(samples, 0, length, 3);
         }
      } else {
         result = ManchesterDecoder.decodeManchester(samples, length);
      }

      return result;
   }

   /**
    * For each preamble found in samples[index, end), bits are read from the data start until the
    * signal breaks, then parsed. The first frame that parses is written straight into result.
    * Later frames parse into a fresh candidate and replace it only if checkNum is higher, or equal
    * with a smaller clock range. When no further preamble is found, result is returned; before any
    * success it carries the code of the most recent failed parse.
    */
   private static DecodeResult decodeBits(short[] samples, int index, int end, int mode) {
      DecodeResult result = new DecodeResult(-1);
      int lastCheckNum = -1;
      int lastClockRange = -1;

      while(index < end) {
         // Passing -1 makes findSync detect the clock range again for each attempt.
         CycleParams params = findCycle(samples, index, end, -1, 0);
         if(params == null) {
            if(debugEnabled) {
               System.out.println("2");
            }
            return result;
         }

         if(debugEnabled) {
            System.out.println("cycleWidth = " + params.cycle);
         }

         //找到开始的位置
         index = params.startIndex;
         // Decoding starts on the first sample of the short data half-wave that findCycle located.
         short peak = samples[index];
         // 3200 bits at 9 bits per byte caps a frame at (3200 - 5) / 9 = 355 bytes.
         byte[] bits = new byte[3200];
         DecodeResult candidate = new DecodeResult(-1);
         int waveWidth = 0;
         int waveCount = 0;
         int bitCount = 0;
         // checkNum counts full cycles within one sample of the nominal cycle; it measures how
         // cleanly the frame was timed and is used to rank competing frames.
         int checkNum = 0;

         while(index < end) {
            if(peak == 0) {
               if(samples[index] != 0) {
                  peak = samples[index];
                  waveWidth++;
               }

               index++;
               continue;
            }

            if(peak > 0) {
               if(samples[index] > 0) {
                  if(peak < samples[index]) {
                     peak = samples[index];
                  }

                  waveWidth++;
                  index++;
                  continue;
               }

               // A half-wave that never passes the threshold ends this frame's bit stream.
               if(peak <= highPeakThreshold) {
                  if(debugEnabled) {
                     System.out.println("pulse err = " + peak);
                  }
                  break;
               }

               waveCount++;
               if(debugEnabled) {
                  System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", new Object[]{Integer.valueOf(waveWidth), Integer.valueOf(waveCount), Integer.valueOf(index), Short.valueOf(peak)});
               }
            } else {
               if(samples[index] < 0) {
                  if(peak > samples[index]) {
                     peak = samples[index];
                  }

                  waveWidth++;
                  index++;
                  continue;
               }

               if(peak >= lowPeakThreshold) {
                  if(debugEnabled) {
                     System.out.println("pulse err = " + peak);
                  }
                  break;
               }

               waveCount++;
               if(debugEnabled) {
                  System.out.printf("waveWidth=%d, waveCount=%d, index=%d, peak=%d\n", new Object[]{Integer.valueOf(waveWidth), Integer.valueOf(waveCount), Integer.valueOf(index), Short.valueOf(peak)});
               }
            }

            // one bit per two half waves
            if(waveCount % 2 == 0) {
               if(debugEnabled) {
                  System.out.println("waveCount = " + waveCount + " clockRange = " + params.clockRange + " waveWidth = " + waveWidth);
               }

               // waveWidth is only reset after a bit is stored, so here it spans two half-waves, a
               // whole cycle. With range 1 and cycle 20, widths 17 to 23 give 0, widths 12 to 16
               // give 1, and any other width ends the frame. Only ranges 1 and 3 store bits; for
               // ranges 0 and 2 bitCount stays 0, and parseFrame rejects the stream with -4.
               if(params.clockRange == 1) {
                  if(waveWidth >= params.cycle - 3 && waveWidth <= params.cycle + 3) {
                     bits[bitCount++] = 0;
                     if(waveWidth >= params.cycle - 1 && waveWidth <= params.cycle + 1) {
                        checkNum++;
                     }

                     if(debugEnabled) {
                        System.out.println("0");
                     }
                  } else {
                     if(waveWidth < params.cycle - 6 - 2 || waveWidth > params.cycle - 6 + 2) {
                        if(debugEnabled) {
                           System.out.println("waveWidth err = " + waveWidth);
                        }
                        break;
                     }

                     bits[bitCount++] = 1;
                     if(waveWidth >= params.cycle - 1 && waveWidth <= params.cycle + 1) {
                        checkNum++;
                     }

                     if(debugEnabled) {
                        System.out.println("1");
                     }
                  }

                  // The check comes right after a store, so bits is never written past index 3199.
                  if(bitCount >= 3200) {
                     if(debugEnabled) {
                        System.out.printf("Buffer Overflow\n");
                     }
                     break;
                  }

                  waveWidth = 1;
               } else if(params.clockRange == 3) {
                  // Range 3 uses wider windows: with cycle 50, widths 43 to 57 give 0 and widths
                  // 30 to 42 give 1.
                  if(waveWidth >= params.cycle - 7 && waveWidth <= params.cycle + 7) {
                     bits[bitCount++] = 0;
                     if(waveWidth >= params.cycle - 1 && waveWidth <= params.cycle + 1) {
                        checkNum++;
                     }

                     if(debugEnabled) {
                        System.out.println("0");
                     }
                  } else {
                     if(waveWidth < params.cycle - 14 - 6 || waveWidth > params.cycle - 14 + 6) {
                        if(debugEnabled) {
                           System.out.println("waveWidth err = " + waveWidth);
                        }
                        break;
                     }

                     bits[bitCount++] = 1;
                     if(waveWidth >= params.cycle - 1 && waveWidth <= params.cycle + 1) {
                        checkNum++;
                     }

                     if(debugEnabled) {
                        System.out.println("1");
                     }
                  }

                  if(bitCount >= 3200) {
                     if(debugEnabled) {
                        System.out.printf("Buffer Overflow\n");
                     }
                     break;
                  }

                  waveWidth = 1;
               }
            }

            // As in findCycle, the boundary sample opens the next half-wave.
            peak = samples[index];
            index++;
         }

         // The frame is parsed however the loop ended; index stays where it stopped, so the next
         // findCycle search begins there.
         int clockRange = params.clockRange;
         if(lastCheckNum < 0) {
            parseFrame(result, bits, bitCount, clockRange);
            if(result.getCode() == 0) {
               lastClockRange = params.clockRange;
               if(debugEnabled) {
                  System.out.println("last_checkNum = " + checkNum);
               }

               lastCheckNum = checkNum;
            }
         } else {
            parseFrame(candidate, bits, bitCount, clockRange);
            if(candidate.getCode() == 0) {
               // prefer more well-timed cycles, then the smaller clock range
               if(checkNum > lastCheckNum || checkNum == lastCheckNum && params.clockRange < lastClockRange) {
                  lastClockRange = params.clockRange;
                  lastCheckNum = checkNum;
                  result = candidate;
               }

               if(debugEnabled) {
                  System.out.println("last_checkNum = " + lastCheckNum);
               }
            }
         }
      }

      if(debugEnabled) {
         System.out.println("last_checkNum = " + lastCheckNum);
      }

      return result;
   }

   /**
    * Finds the first run of more than 20 consecutive half-waves that share a width class and
    * differ from their neighbour by at most 2 samples. It returns that run's first strong sample
    * and its class as the clock; otherwise startIndex and clock stay -1.
    */
   public static SyncResult findSync(short[] samples, int start, int end) {
      SyncResult result = new SyncResult();
      result.startIndex = -1;
      result.clock = -1;
      result.count = 0;
      short first = samples[0];

      for(; start < end; start++) {
         if(samples[start] > highPeakThreshold || samples[start] < lowPeakThreshold) {
            short peak = samples[start];
            int waveWidth = 0;
            int lowThreshold = 0;
            int highThreshold = 0;
            int lastRange = -1;
            int lastWidth = 0;
            int matchCount = 0;
            int clock = -1;
            int index;
            for(index = start; index < end; index++) {
               if(peak == 0) {
                  if(samples[index] != 0) {
                     peak = samples[index];
                     waveWidth++;
                  }
               } else {
                  int range = 3;
                  int nextWidth;
                  if(peak > 0) {
                     if(samples[index] <= 0) {
                        // A width outside 3 to 28, a peak not past the threshold, or a peak not
                        // above half the previous positive peak ends the run.
                        if(waveWidth < 3 || waveWidth > 28 || peak <= highPeakThreshold || peak <= highThreshold) {
                           break;
                        }

                        // The classes are 3 to 8 for range 0, 9 to 13 for range 1, 14 to 21 for
                        // range 2, and 22 to 28 for the default range 3.
                        if(waveWidth <= 8) {
                           range = 0;
                        } else if(waveWidth <= 13) {
                           range = 1;
                        } else if(waveWidth <= 21) {
                           range = 2;
                        }

                        // Example: widths 10 then 12 continue the run, but 10 then 13 restart it,
                        // because the difference is 3 and the class changes.
                        if(lastRange < 0 || range != lastRange || Math.abs(lastWidth - waveWidth) > 2) {
                           matchCount = 1;
                        } else {
                           matchCount++;
                        }

                        highThreshold = peak / 2;
                        peak = samples[index];
                        clock = range;
                        nextWidth = 1;
                     } else {
                        if(samples[index] > peak) {
                           peak = samples[index];
                        }

                        // Inside a half-wave, range and waveWidth are set to the last values so
                        // the copy below leaves them unchanged, while the growing width is carried
                        // forward in nextWidth.
                        nextWidth = waveWidth + 1;
                        range = lastRange;
                        waveWidth = lastWidth;
                     }
                  } else if(samples[index] >= 0) {
                     if(waveWidth < 3 || waveWidth > 28 || peak >= lowPeakThreshold || peak >= lowThreshold) {
                        break;
                     }

                     if(waveWidth <= 8) {
                        range = 0;
                     } else if(waveWidth <= 13) {
                        range = 1;
                     } else if(waveWidth <= 21) {
                        range = 2;
                     }

                     if(lastRange < 0 || range != lastRange || Math.abs(lastWidth - waveWidth) > 2) {
                        matchCount = 1;
                     } else {
                        matchCount++;
                     }

                     lowThreshold = peak / 2;
                     peak = samples[index];
                     clock = range;
                     nextWidth = 1;
                  } else {
                     if(samples[index] < peak) {
                        peak = samples[index];
                     }

                     nextWidth = waveWidth + 1;
                     range = lastRange;
                     waveWidth = lastWidth;
                  }

                  // more than 20 similar waves in a row mark the sync preamble
                  if(matchCount > 20) {
                     // startIndex is where the run began, not where the 21st matching half-wave
                     // ended.
                     result.startIndex = start;
                     result.clock = clock;
                     if(debugEnabled) {
                        System.out.println("startIndex = " + result.startIndex + " clock = " + result.clock);
                     }
                     return result;
                  }

                  lastWidth = waveWidth;
                  lastRange = range;
                  waveWidth = nextWidth;
               }
            }

            start = index;
         }
      }

      return result;
   }

   /**
    * Each byte occupies 9 bits: 8 data bits, most significant first, then an even-parity bit. A
    * valid frame is 0xA5, two length bytes, length payload bytes, a checksum byte and a 0x5A
    * trailer, which is length + 5 bytes. Failures set -4 for too few bits or a bad header, -5 for
    * a length overrun or bad trailer, and -3 for parity or checksum errors.
    */
   private static void parseFrame(DecodeResult result, byte[] bits, int bitCount, int clockRange) {
      // The size is computed before the bit-count check; 33 bits gives 3 bytes, and any count
      // below 5 truncates toward zero to an empty array.
      byte[] frame = new byte[(bitCount - 5) / 9];
      //读取一串Bits
      //每逢9保存一次临时的byte[]
      if(bitCount <= 32) {
         result.setCode(-4);
         return;
      }

      int byteIndex = 0;
      int mask = 128;
      int errorCount = 0;
      int length = 0;
      int ones = 0;
      boolean inverted = false;
      for(int bitIndex = 0; bitIndex < bitCount && byteIndex < frame.length; bitIndex++) {
         if(mask == 0) {
            // the ninth bit is the parity bit; a first byte of 0x5A with a parity mismatch means an inverted signal
            if(byteIndex == 0 && frame[0] == 90 && bits[bitIndex] != ones % 2) {
               // If the signal arrives inverted, a sent 0xA5 with parity 0 reads as 0x5A with
               // parity 1, while 0x5A has four ones, so the parity mismatch marks the inversion.
               inverted = true;
            }

            // Even parity: the parity bit equals the number of ones modulo 2, so 0xA5 with four
            // ones expects 0.
            int parity = ones % 2;
            if(inverted) {
               parity ^= 1;
               // Once inverted is set it stays set, so every later byte and parity bit is flipped
               // as well.
               frame[byteIndex] ^= 0xff;
            }

            if(bits[bitIndex] != parity) {
               errorCount++;
            }

            if(byteIndex == 2 && errorCount == 0) {
               // The length is 12 bits taken from the low nibble of byte 1 and all of byte 2, so
               // 0x01 and 0x20 give 288. It is read only if the first three bytes passed parity;
               // otherwise it stays 0.
               length = (frame[1] & 0xf) << 8 | frame[2] & 0xff;
            }

            byteIndex++;
            mask = 128;
            ones = 0;
         } else {
            if(bits[bitIndex] == 1) {
               frame[byteIndex] |= mask;
               ones++;
            }

            mask >>= 1;
         }
      }

      if(debugEnabled) {
         for(int i = 0; i < frame.length; ++i) {
            System.out.printf("%02X", new Object[]{Byte.valueOf(frame[i])});
         }

         System.out.println();
         PrintStream out = System.out;
         String format = "\nCheck Error Bytes:%d\n";
         Object[] args = new Object[1];
         args[0] = Integer.valueOf(errorCount);
         out.printf(format, args);
      }

      //数据验证
      if(frame.length < 3) {
         result.setCode(-4);
         return;
      }

      // -91 is 0xA5 as a signed byte.
      if(frame[0] != -91) {
         result.setCode(-4);
         return;
      }

      // This guarantees that the trailer index length + 4 below is inside the array.
      if(frame.length - 5 < length) {
         result.setCode(-5);
         return;
      }

      if(frame[length + 4] != 90) {
         result.setCode(-5);
         return;
      }

      if(errorCount > 0) {
         result.setCode(-3);
         return;
      }

      int checksumIndex = length + 3;
      // The byte just after the payload must equal Checksum.compute run over the frame from index
      // 1 with checksumIndex.
      if(Checksum.compute(frame, 1, checksumIndex) != frame[checksumIndex]) {
         result.setCode(-3);
         return;
      }

      // The clock range is recorded only if the result does not already hold a nonzero one.
      if(result.getClockRange() == 0) {
         result.clockRange = clockRange;
      }

      result.setFrame(frame);
   }

   // returns -1 while the signal still carries valid waves near the end, otherwise end
   public static int scanBackward(short[] samples, int start, int end) {
      int index = end - 1;
      short peak = samples[index];
      int budget = 500;
      int waveWidth = 0;
      int validCount = 0;

      for(; index >= start && budget > 0; index--, budget--) {
         if(peak == 0) {
            if(samples[index] != 0) {
               peak = samples[index];
               waveWidth++;
            }
         } else {
            int nextWidth = 1;
            if(peak > 0) {
               if(samples[index] <= 0) {
                  // Example: backward half-waves of widths 10, 12, 9 and 11 with strong peaks
                  // reach a count of 4, but a 60-sample half-wave among them resets the count to
                  // 0.
                  if(waveWidth >= 3 && waveWidth <= 52 && peak > highPeakThreshold) {
                     validCount++;
                  } else {
                     validCount = 0;
                  }

                  peak = samples[index];
               } else {
                  if(peak < samples[index]) {
                     peak = samples[index];
                  }

                  nextWidth = waveWidth + 1;
               }
            } else if(samples[index] >= 0) {
               if(waveWidth >= 3 && waveWidth <= 52 && peak < lowPeakThreshold) {
                  validCount++;
               } else {
                  validCount = 0;
               }

               peak = samples[index];
            } else {
               if(peak > samples[index]) {
                  peak = samples[index];
               }

               nextWidth = waveWidth + 1;
            }

            if(validCount > 3) {
               return -1;
            }

            waveWidth = nextWidth;
         }
      }

      return end;
   }
}
