/*
 * Percentage-of-cooldown timer bound to a Pickup, counted at 12 ticks per cooldown unit, plus a
 * separate mark tick that expires after the pickup's duration at the same 12 ticks per unit.
 */
package unnamed;

public final class CooldownTimer2 implements Task
{
    /** 关联的物品 */
	private Pickup source = null;
	/** 充能开始时间 */
	private int startTick = 0;
	/** 标记时间 */
	private int markTick = 0;
	
	private CooldownTimer2(Pickup pickup)
	{
		this.source = pickup;
	}

	/* 将道具绑定到CD条上 */
	public static CooldownTimer2 wrap(Pickup pickup)
	{
		if(pickup == null)
		{
			return null;
		}
		return new CooldownTimer2(pickup);
	}

	public final void setMark()
	{
		markTick = Game.tick;
	}

	/**
	 * An unset mark (0) counts as expired; otherwise expiry needs strictly more than duration*12
	 * ticks, so with duration 2 it expires at 25 ticks, not 24.
	 */
	public final boolean isMarkExpired()
	{
		if(markTick == 0)
		{
			return true;
		}
		else if(Game.tick - markTick > source.getDuration()*12)
		{
			return true;
		}
		return false;
	}

	public final void clearMark()
	{
		markTick = 0;
	}
	
	/** 获取关联的道具 */
	public final Pickup getSource()
	{
		return source;
	}
	
	/**
	 * 充能计时器。获取充能完成百分比
	 */
	public final int getIndex()
	{
		/* 为了防止除零异常 */
		if(source.getCooldown() == 0)
		{
			return 0;
		}

		if(startTick == 0)
		{
			return 100;
		}

		/* 根据cd计算百分比 */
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
	 * 获取关联道具的数值
	 * @return short 无效值为0
	 */
	public final short getCost()
	{
		return (source == null) ? 0 : source.getAmount();
	}

	/**
	 * 断开关联
	 */
	public final void detach()
	{
		source = null;
	}
}
