/*
 * Tracks a cooldown charge for a bound Creature and reports it as a percentage of the cooldown,
 * counted at 12 Game.tick units per cooldown unit; start records the tick, reset clears it, and
 * detach drops the creature.
 */
package unnamed;

public final class ChargeTimer implements Task
{
    /** 关联对象 */
	private Creature source = null;

	/** 充能开始时间 */
	private int startTick = 0;

	private ChargeTimer(Creature creature)
	{
		source = creature;
	}

	/* 将技能绑定到充能计时器上 */
	public static ChargeTimer wrap(Creature creature)
	{
		if(creature == null)
		{
			return null;
		}
		return new ChargeTimer(creature);
	}
	
	/**
	 * 充能计时器。获取充能完成百分比
	 */
	public final int getIndex()
	{
		/* 已断开关联或无CD时返回0, 防止空指针和除零 */
		if(source == null || source.getCooldown() == 0)
		{
			return 0;
		}

		// A zero startTick means not started and reports 100; the result is not capped, e.g.
		// cooldown 5 with 90 elapsed ticks gives 9000/60 = 150.
		if(startTick == 0)
		{
			return 100;
		}

		/* 根据cd计算充能进度 */
		return (Game.tick - startTick)*100/(source.getCooldown()*12);
	}

	/** 是否已开始充能 */
	public final boolean isFinished()
	{
		if(startTick != 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/** 开始充能 */
	public final void start()
	{
		if(!isReady())
		{
			return;
		}
		startTick = Game.tick;
	}

	/** 索引对象是否可用 */
	public final boolean isReady()
	{
		if(source != null && source.getCooldown() > 0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	/** 充能计时器初始化 */
	public final void reset()
	{
		startTick = 0;
	}

	/**
	 * 获取关联的技能等级
	 * @return short 技能等级，无效值为0
	 */
	public final short getCost()
	{
		return (source == null) ? 0 : source.getLevel();
	}

	/**
	 * 充能计时器断开与属性技能的关联
	 */
	public final void detach()
	{
		source = null;
	}
}
