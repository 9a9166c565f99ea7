/*
 * Holds one pet's state: identity, stats, feeding counters, battle record, status and mood codes,
 * and poop scheduling, with species data fetched from PetUtils by pet id. The constructors and
 * setPetId load PetPredefinedData and seed evolution points from it. feed caps energy at 100,
 * decreaseEnergy floors it at 0 and growPower keeps power at most maxPower, while the plain
 * setters accept any value. schedulePoop sets nextPooTime, which isPooTimeReached reads, so one of
 * schedulePoop or setNextPooTime must run before that check. canEvolve combines remaining
 * evolution points, species type, battle record and the premium flag.
 */
package com.solvonex.widgets.digipet;

import com.market.billing.PremiumUpgradeManager;
import com.solvonex.widgets.digipet.data.PetPredefinedData;
import com.solvonex.widgets.digipet.data.PetUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class Pet {
    private int id;
    private int widgetId;
    private int petId;
    private int bgId;
    private String name;
    /**
     * Bounded by data.maxPower only through growPower.
     */
    private int power;
    private int energy;
    /**
     * Code 0 to 3 as described at setSickStatus; setStatus stores any value.
     */
    private int status;
    /**
     * Code 0 to 3 as described at setMoodAngry; setMood stores any value.
     */
    private int mood;
    private int age;
    /**
     * Points still needed before evolving, seeded from species data; they must reach 0 or below
     * for canEvolve to pass.
     */
    private int evoPts;
    private int feedA;
    private int feedB;
    private int feedC;
    private Date createTime;
    private int distributes;
    private int calls;
    private int wins;
    private int battles;
    private boolean active;
    private PetPredefinedData data;
    private boolean sleeping;
    private Date nextPooTime;
    private boolean lampOn;
    /**
     * Shared by the second constructor's power roll and schedulePoop's delay.
     */
    private Random random = new Random();
    private int tickCount;
    private Date lastActionTime;

    /**
     * Kept at 5 or less by schedulePoop, while setPoopCount stores any value.
     */
    private int poopCount;

    /**
     * Power stays 0 and the name is used as given; evolution points come from the species data.
     */
    public Pet(int widgetId, int petId, String petName) {
        this.widgetId = widgetId;
        this.petId = petId;
        this.name = petName;

        this.data = PetUtils.createPetData(petId);
        this.evoPts = data.evoPtsRemain;

        sleeping = false;
        lampOn = true;
        tickCount = 0;
    }

    /**
     * Power is rolled between 50 and 99 percent of maxPower, since nextInt(50) yields 0 to 49. For
     * example, maxPower 200 and a roll of 20 give 70*200/100 = 140. The stored name gets the
     * species' formal name in brackets.
     */
    public Pet(int petId, String userPetName) {
        this.petId = petId;
        this.data = PetUtils.createPetData(petId);
        this.evoPts = data.evoPtsRemain;

        //random 50 - 100% couter first power level
        this.power = (random.nextInt(50) + 50) * data.maxPower / 100;

        this.sleeping = false;
        this.lampOn = true;
        this.tickCount = 0;
        this.name = userPetName + " [" + this.data.formalName + "]";
    }

    public int getFeedA() {
        return feedA;
    }

    public int getFeedB() {
        return feedB;
    }

    public int getFeedC() {
        return feedC;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public int getDistributes() {
        return distributes;
    }

    public int getCalls() {
        return calls;
    }

    public int getWins() {
        return wins;
    }


    public int getBattles() {
        return battles;
    }

    public boolean isActive() {
        return active;
    }


    public PetPredefinedData getData() {
        return data;
    }

    public Date getNextPooTime() {
        return nextPooTime;
    }

    public void setNextPooTime(Date nextPooTime) {
        this.nextPooTime = nextPooTime;
    }

    public void setSleeping(boolean isSleeping) {
        this.sleeping = isSleeping;
    }

    /**
     * Choices 0, 1 and 2 add 30, 20 and 10 energy and bump the matching counter, and any other
     * value adds nothing. Energy is then capped, so 85 plus 30 becomes 100.
     */
    public void feed(int i) {
        switch (i) {
            case 0:
                energy += 30;
                feedA++;
                break;
            case 1:
                energy += 20;
                feedB++;
                break;
            case 2:
                energy += 10;
                feedC++;
                break;
        }
        if (energy > 100) {
            energy = 100;
        }
    }


    public Date getLastActionTime() {
        return lastActionTime;
    }

    public void setLastActionTime(Date eatTime) {
        this.lastActionTime = eatTime;
    }

    public void setLampOn(boolean isOn) {
        this.lampOn = isOn;
    }

    /**
     * Floors at 0, e.g. 10 minus 25 gives 0.
     */
    public void decreaseEnergy(int i) {
        energy -= i;
        if (energy < 0) {
            energy = 0;
        }
    }

    public boolean isSleeping() {
        return sleeping;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    /**
     * Both counters feed the win rate that canEvolve checks.
     */
    public void recordBattle(boolean win) {
        battles++;
        if (win) {
            wins++;
        }
    }

    /**
     * Reloads species data and resets evolution points to the new species' starting value; the
     * name is left unchanged.
     */
    public void setPetId(int petId) {
        this.petId = petId;
        this.data = PetUtils.createPetData(petId);
        this.evoPts = data.evoPtsRemain;
    }

    public boolean isLampOn() {
        return lampOn;
    }

    /**
     * Status codes: 0 normal, 1 sick, 2 injured, 3 fixed. Only 0 moves to 1, so sickness leaves
     * an injury as it is; false resets status to 0.
     */
    public void setSickStatus(boolean isSick) {
        // status 3 is never changed here
        if (this.status == 3) {
            return;
        }

        if (isSick && this.status == 0) {
            this.status = 1;
        } else if (!isSick) {
            this.status = 0;
        }
    }

    public void setPoopCount(int poopCount) {
        this.poopCount = poopCount;
    }

    /**
     * Checks against the current clock time rather than any stored time.
     */
    public boolean isNightTime() {
        Date now = new Date();
        return PetUtils.isNightTime(now);
    }

    /**
     * Unlike sickness, injury overwrites status 0 or 1 with 2, and clearing resets to 0 even for a
     * sick pet. Status 3 is never changed.
     */
    public void setInjuredStatus(boolean isInjured) {
        if (this.status == 3) {
            return;
        }
        if (isInjured) {
            this.status = 2;
        } else {
            this.status = 0;
        }
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    /**
     * Requires evolution points at 0 or below. Without premium, only types 0 to 3 qualify. With
     * premium, types 4, 5 and 6 also qualify after at least 20, 30 or 50 battles, at win rates of
     * at least 50, 60 or 70 percent.
     */
    public boolean canEvolve() {
        if (this.evoPts <= 0) {
            // type 7 never evolves
            if (this.data.type == 7) {
                return false;
            }
            if (PremiumUpgradeManager.getInstance().isPremium()) {
                switch (this.data.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return true;
                    case 4:
                        // This is float division, so 0 battles yields NaN rather than an
                        // exception, and the battle minimum then fails.
                        float rate = (float) this.wins * 100f / (float) this.battles;
                        if (this.battles >= 20
                                && rate >= 50.0f) {
                            return true;
                        } else {

                            return false;
                        }
                    case 5:
                        // Example: 30 battles with 18 wins give 60 percent and pass, while 17 wins
                        // give about 56.7 and fail.
                        float rate2 = (float) this.wins * 100f / (float) this.battles;
                        if (this.battles >= 30
                                && rate2 >= 60.0f) {
                            return true;
                        } else {
                            return false;
                        }
                    case 6:
                        float rate3 = (float) this.wins * 100f / (float) this.battles;
                        if (this.battles >= 50
                                && rate3 >= 70.0f) {
                            return true;
                        } else {
                            return false;
                        }
                    default:
                        return false;
                }
            } else {
                switch (this.data.type) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        return true;
                    default:
                        return false;
                }
            }

        }
        return false;
    }

    public void setActive(boolean isActive) {
        this.active = isActive;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Adds one per call up to maxPower, and a power already above the cap, e.g. from setPower, is
     * pulled back to it.
     */
    public void growPower() {
        if (power < data.maxPower) {
            power += 1;
        } else {
            power = data.maxPower;
        }
    }

    /**
     * Mood codes: 0 happy, 1 sad, 2 angry, 3 normal. A sad pet stays sad; any other becomes angry.
     */
    public void setMoodAngry() {
        if (mood != 1) {
            mood = 2;
        }
    }

    public void setPower(int power) {
        this.power = power;
    }

    public void setMoodHappy() {
        mood = 0;
    }

    public void setEnergy(int energy) {
        this.energy = energy;
    }

    public void setMoodSad() {
        mood = 1;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setMoodNormal() {
        mood = 3;
    }

    public void setMood(int mood) {
        this.mood = mood;
    }

    /**
     * Throws if nextPooTime is still null, so schedulePoop or setNextPooTime must run first.
     */
    public boolean isPooTimeReached() {
        Date now = new Date();
        return now.after(nextPooTime);
    }

    public void setAge(int age) {
        this.age = age;
    }

    /**
     * Type 0 species never poop and get no next time. Otherwise this counts one more poop, up to
     * 5, and sets the next one 180 to 239 minutes from now; a roll of 30 gives three and a half
     * hours.
     */
    public void schedulePoop() {
        if (data.type != 0) {
            if (poopCount < 5) {
                poopCount++;
            }
            Calendar calendar = Calendar.getInstance();

            //Add n minutes to current date to be next poo minute.
            int minutes = random.nextInt(60) + 180;
            calendar.add(Calendar.MINUTE, minutes);
            nextPooTime = calendar.getTime();
        }
    }


    public void setEvoPts(int evoPts) {
        this.evoPts = evoPts;
    }


    public int getPoopCount() {
        return poopCount;
    }

    public void setFeedA(int feedA) {
        this.feedA = feedA;
    }


    public int getSpeciesType() {
        return data.type;
    }

    public void setFeedB(int feedB) {
        this.feedB = feedB;
    }

    public void setFeedC(int feedC) {
        this.feedC = feedC;
    }

    public String getName() {
        return name;
    }

    public void setDistributes(int distributes) {
        this.distributes = distributes;
    }

    public int getPetId() {
        return this.petId;
    }


    public void setCalls(int calls) {
        this.calls = calls;
    }

    public int getWidgetId() {
        return widgetId;
    }


    public void setWins(int wins) {
        this.wins = wins;
    }

    public int getId() {
        return id;
    }


    public void setBattles(int battles) {
        this.battles = battles;
    }

    public int getBgId() {
        return bgId;
    }


    public void setWidgetId(int widgetId) {
        this.widgetId = widgetId;
    }


    @Override
    public String toString() {
        return "Pet [_id=" + id + ", WidgetId=" + widgetId + ", PetId=" + petId + ", BgId=" + bgId + ", Name=" + name + ", Power=" + power
                + ", Energy=" + energy + ", Status=" + status + ", Mood=" + mood + ", Age=" + age + ", EvoPts=" + evoPts + ", FeedA=" + feedA
                + ", FeedB=" + feedB + ", FeedC=" + feedC + ", CreateTime=" + createTime + ", Distrutes=" + distributes + ", Calls=" + calls
                + ", Wins=" + wins + ", Battles=" + battles + ", Active=" + active + ", Data=" + data + ", isSleeping=" + sleeping
                + ", nextPooTime=" + nextPooTime + ", isLampOn=" + lampOn + "]";
    }


    public int getPower() {
        return power;
    }

    public int getEnergy() {
        return energy;
    }

    public int getStatus() {
        return status;
    }

    public int getMood() {
        return mood;
    }

    public int getAge() {
        return age;
    }


    public int getEvoPts() {
        return evoPts;
    }

}
