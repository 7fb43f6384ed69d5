/*
 * Holds the quest table that loadTasks reads into a static array, and moves each record from state
 * 0 (not accepted) to 1 (accepted) to 2 (completed) via accept and complete. Completion comes from
 * an addItemCount check or from counting matching events; finishing accepts the follow-up quest
 * or, without one, raises the player's side-quest count and may unlock achievements. serialize and
 * loadProgress carry only states and story progress, so loadTasks must run before loadProgress.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;

/** 任务记录 */
public final class QuestRecord
{
	/** 任务名称 */
	private String taskName = null;
	/** 任务描述 */
	private String description = null;
	/** 任务ID */
	private byte taskId = -1;
	/** 任务状态 */
	private int state = 0;
	
	/** 任务列表 */
	private static QuestRecord[] allTasks = null;

	/** 下一任务 */
	private byte nextTaskId = -1;
	/** 任务奖励 */
	private byte rewardId = -1;
	/** 触发任务的事件Id */
	private short triggerId = -1;
	/** 目标数量 */
	private byte goal;
	/** 剧情任务进度 */
	private byte progress;

	private QuestRecord(byte taskId)
	{
		this.taskId = taskId;
	}
	
	/**
	 * 接受任务
	 */
	public final void accept()
	{
		// Only a quest in state 0 or below can be accepted, so repeated calls do nothing after the
		// first.
		if(state > 0)
		{
			return;
		}
		state = 1;

		/* 显示一个弹窗提示 */
		new TextPopup("接受任务:" + GameUtil.wrapColorTag(taskName), -1L).run();
		/* 当前任务添加到监视列表 */
		Game.instance.addQuest(this);
	}

	/**
	 * 完成任务
	 */
	public final void complete()
	{
		if(state != 1)
		{
			return;
		}
		state = 2;
		new TextPopup("完成任务: " + GameUtil.wrapColorTag(taskName), -1L).run();

		/* 完成任务后从监视列表中移除 */
		Game.instance.removeQuest(this);

		/* 触发下一个任务 */
		if(nextTaskId != -1)
		{
			QuestRecord nextTask = findTask(nextTaskId);
			/* 接受下一个任务 */
			nextTask.accept();
		}
		else
		{
			/* 主角色任务进度+1 */
			PlayerCharacter player = Game.instance.player;
			// The count is bounded through GameUtil.clamp with 99 and 0 before narrowing to a
			// byte.
			player.sideQuestCount = (byte)GameUtil.clamp(player.sideQuestCount+1, 99, 0);
			/* 主角色解锁下一条剧情任务 */
			if(!player.hasFlag(38))
			{
				// Each achievement's getDefense value serves as the side-quest count needed to
				// unlock it, checked only while the matching player flag is unset.
				ItemInfo achievement = GameResources.getCharacter(38);
				if(achievement != null && player.sideQuestCount >= achievement.getDefense())
				{
					Game.instance.unlockAchievement(achievement);
				}
			}
			if(!player.hasFlag(39))
			{
				ItemInfo achievement = GameResources.getCharacter(39);
				if(achievement != null && player.sideQuestCount >= achievement.getDefense())
				{
					Game.instance.unlockAchievement(achievement);
				}
			}
			
		}
	}

	/**
	 * 如果拥有指定物品，则直接完成任务
	 * @return boolean 满足任务条件，并完成
	 */
	public final boolean completeIfOwned()
	{
		if(state != 1)
		{
			return false;
		}
		
		if(triggerId == -1)
		{
			return false;
		}

		Game game = Game.instance;
		/* 是否拥有任务目标物品 */
		if(game.addItemCount(triggerId, -goal) == 0)
		{
			complete();
			/* 触发下一个任务 */
			if(nextTaskId != -1)
			{
				QuestRecord nextTask = findTask(nextTaskId);
				/* 接受下一个任务 */
				nextTask.accept();
			}
			return true;
		}

		return false;
	}
	
	/** 任务监听：完成任务计数(事件完成后触发) */
	public final boolean completeOnEvent(int eventId)
	{
		if(state != 1)
		{
			return false;
		}
		
		if(triggerId == -1)
		{
			return false;
		}
		
		boolean flag = this.triggerId == eventId;
		if(flag)
		{
			// Progress rises by one only for a matching event and never past goal; e.g. goal 3,
			// progress 2, a matching event makes 3 and completes. With goal 0 or below, any event
			// completes the quest.
			if(goal > progress)
			{
				progress++;
			}
		}
		
		flag = this.goal <= progress;
		
		if(!flag)
		{
			return false;
		}
		
		complete();
		/* 触发下一个任务 */
		if(nextTaskId != -1)
		{
			QuestRecord nextTask = findTask(nextTaskId);
			/* 接受下一个任务 */
			nextTask.accept();
		}
		return true;
	}
	
	/** 未找到任务返回-2; 否则返回任务状态(0:未接受, 1:已接受, 2:已完成) */
	public static int getTaskState(byte taskId)
	{
		QuestRecord task = findTask(taskId);
		if(task != null)
		{
			return task.state;
		}
		return -2;
	}

	/** 根据任务Id查找对应的任务记录(Task)，未找到返回null */
	public static QuestRecord findTask(int taskId)
	{
		if(allTasks == null || allTasks.length == 0)
		{
			return null;
		}

		// Searches from the end, so when ids repeat the last record wins.
		for(int i=allTasks.length-1; i>=0; --i)
		{
			if(allTasks[i].taskId == taskId)
			{
				return allTasks[i];
			}
		}

		return null;
	}

	/** 序列化任务进度 */
	public static byte[] serialize()
	{
		byte[] rmsData = null;
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		/* 任务数量 */
		int taskCount = (allTasks == null) ? 0 : allTasks.length;
		
		try
		{
			/* 保存任务数量 */
			dos.writeByte(taskCount);
			
			for(int i=0; i<taskCount; i++)
			{
				QuestRecord task = allTasks[i];
				/* 任务Id */
				dos.writeByte(task.taskId);
				/* 任务状态 */
				dos.writeByte(task.state);

				/* 剧情任务添加进度数据 */
				if(task.isMainStoryTask())
				{
					dos.writeByte(task.progress);
				}
			}
			
			/* 完成RMS数据 */
			rmsData = baos.toByteArray();
		}
		catch(IOException e1)
		{
			e1.printStackTrace();
		}

		return rmsData;
	}
	
	/** 是否为剧情任务 */
	public final boolean isMainStoryTask()
	{
		// A trigger id of 1500 or more marks a story quest, the only kind whose progress is saved
		// and reset.
		if(this.triggerId >= 1500)
		{
			return true;
		}
		return false;
	}
	
	/** 任务是否用于任务监听 */
	public final boolean hasTrigger()
	{
		if(triggerId > 0)
		{
			return true;
		}
		return false;
	}
	
	/** 载入任务进度 */
	public static void loadProgress(DataInputStream dis) throws IOException
	{
		if(allTasks == null)
		{
			return;
		}
		
		// Resetting first returns quests absent from the saved data to state 0.
		resetProgress();
		
		/* 接受和完成的任务数 */
		int taskNum = dis.readByte();
		for(int i=0; i<taskNum; i++)
		{
			byte taskId = dis.readByte();
			byte state = dis.readByte();
			QuestRecord record = findTask(taskId);
			if(record != null)
			{
				record.state = state;
				// Whether a progress byte follows depends on the current table, so it must
				// classify story quests as it did when the data was saved.
				if(record.isMainStoryTask())
				{
					record.progress = dis.readByte();
				}
			}
		}
	}

	public final String getName()
	{
		return taskName;
	}

	public final String getDescription()
	{
		return description;
	}

	public final byte getTaskId()
	{
		return taskId;
	}

	public final int getState()
	{
		return state;
	}

	public final byte getRewardId()
	{
		return rewardId;
	}

	public final short getTriggerId()
	{
		return triggerId;
	}

	/** 获取控制剧情任务的目标数 */
	public final short getGoal()
	{
		return goal;
	}

	/** 获取控制剧情任务的进度值 */
	public final byte getProgress()
	{
		return progress;
	}
	
	/** 解析任务文件 */
	public static final void loadTasks()
	{
		InputStream taskDataStream = "".getClass().getResourceAsStream("/ap_q.dat");
		if(taskDataStream == null)
		{
			return;
		}

		DataInputStream dis = new DataInputStream(taskDataStream);
		try
		{
			// Record layout: id byte, name and description UTF strings, next id byte, reward byte,
			// trigger short, goal byte; the count is unsigned, allowing up to 255 quests.
			int taskNum = dis.readUnsignedByte();
			allTasks = new QuestRecord[taskNum];
			for(int i=0; i<taskNum; ++i)
			{
				/* 任务Id */
				byte taskId = dis.readByte();
				allTasks[i] = new QuestRecord(taskId);
				QuestRecord task = allTasks[i];
				task.taskName = dis.readUTF();
				task.description = dis.readUTF();
				task.nextTaskId = dis.readByte();
				task.rewardId = dis.readByte();
				task.triggerId = dis.readShort();
				task.goal = dis.readByte();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			GameUtil.closeStream(dis);
			GameUtil.closeStream(taskDataStream);
		}
	}

	/** 任务进度初始化 */
	public static final void resetProgress()
	{
		if(allTasks == null || allTasks.length == 0)
		{
			return;
		}

		for(int i=allTasks.length-1; i>=0; --i)
		{
			allTasks[i].state = 0;
			if(allTasks[i].isMainStoryTask())
			{
				allTasks[i].progress = 0;
			}
		}
	}
}
